/*
 * Drives the article detail screen against the stub server. openArticle walks from the home icon
 * through the article list to NewsDetailActivity. The tests then type into the screen, tap it and
 * use its popup menu, and check both the toasts and the rows the server stored. The server's
 * tables are read only while holding its lock, because the app's requests reach it from other
 * threads. The logged-out test opens a new page after logging in rather than reusing the first
 * one.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.miwawa.utils.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class ArticlePageTest extends ContentTestBase {

	/** Opens the article with this title from the 育儿宝典 list, as a person does. */
	private static NewsDetailActivity openArticle(String title) throws Exception {
		// openFromHome has already ended the home screen, so only the list screen is live here.
		final NewsActivity news = openFromHome(R.id.iv_yrbd);
		final ListView list = (ListView) news.findViewById(R.id.rlv_news);
		// The list rows come from the server later, and tapping before the row exists would hand
		// tapRow a null view.
		waitFor(() -> row(list, title) != null);
		// Robolectric only records the activity the row's Intent asks for, so it is built and set
		// up here by hand.
		return Robolectric.buildActivity(NewsDetailActivity.class, tapRow(news, list, title)).setup().get();
	}

	/**
	 * The popup is found as the application's latest popup window, so the tv_menu click has to
	 * come first.
	 */
	private static void menu(NewsDetailActivity page, int itemId) {
		page.findViewById(R.id.tv_menu).performClick();
		shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
	}

	/**
	 * Holds the server lock while scanning. Calling equals on the given ids means a row without
	 * the key counts as no match and does not throw.
	 */
	private static boolean saved(String table, String articleId, String userId) {
		synchronized (server) {
			for (Map<String, Object> row : server.table(table)) {
				if (articleId.equals(row.get("articleId")) && userId.equals(row.get("userId"))) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void aParentReadsCommentsLikesAndBookmarksAnArticle() throws Exception {
		login("13800000001", "123456", true);
		final NewsDetailActivity page = openArticle("睡前情绪安抚方法");
		// The detail URL carries both the article id and the logged-in user's id, here a3 and p1.
		assertEquals(UrlConstant.ARTICLE_DETAIL + "?articleId=a3&userId=p1",
				shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
		assertTrue(page.findViewById(R.id.ll_comment).isShown());

		((EditText) page.findViewById(R.id.et_comment)).setText("很实用");
		page.findViewById(R.id.tv_send).performClick();
		// The comment is posted over the network, so the toast is waited for before the table is
		// read.
		waitForToast("点评成功！");
		synchronized (server) {
			List<Map<String, Object>> comments = server.table("comment");
			// The newest comment is the last row. Joining its three fields into one string makes a
			// failure show all three together.
			Map<String, Object> c = comments.get(comments.size() - 1);
			assertEquals("a3|p1|很实用", c.get("articleId") + "|" + c.get("userId") + "|" + c.get("content"));
		}

		menu(page, R.id.tv_like);
		// The toast is checked at once rather than waited for, so it is raised on the tap itself;
		// only the stored row is waited for.
		assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> saved("thumb", "a3", "p1"));
		menu(page, R.id.tv_collect);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> saved("collect", "a3", "p1"));
		// For a parent the menu's delete item is laid out at zero height.
		assertEquals(0, ((TextView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_delete)).getHeight());
	}

	@Test
	public void aLoggedOutReaderIsAskedToLogInAndAnEmptyCommentIsRefused() throws Exception {
		NewsDetailActivity page = openArticle("睡前情绪安抚方法");
		((EditText) page.findViewById(R.id.et_comment)).setText("很实用");
		page.findViewById(R.id.tv_send).performClick();
		// A logged-out reader gets the same prompt on send and on the menu. reset clears the
		// recorded toast, so the second check cannot pass on the first toast.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		page.findViewById(R.id.tv_menu).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		login("13800000001", "123456", true);
		page = openArticle("睡前情绪安抚方法");
		// The comment box is left empty here, so the local empty check answers before anything is
		// sent.
		page.findViewById(R.id.tv_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTeacherDeletesAnArticleAfterConfirming() throws Exception {
		// The last argument false logs in through the teacher path.
		login("13700000011", "111111", false);
		final NewsDetailActivity page = openArticle("如何培养孩子的阅读习惯");
		menu(page, R.id.tv_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除帖子不可恢复,是否继续?", shadowOf(dialog).getMessage().toString());
		// Deleting goes through an AlertDialog; only its positive button goes on to delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The page closes after the server answers, so this waits instead of checking once.
		waitFor(page::isFinishing);
		synchronized (server) {
			// Article a1 must be absent from every remaining row.
			for (Map<String, Object> a : server.table("article")) {
				assertTrue(!"a1".equals(a.get("id")));
			}
		}
	}
}
