/*
 * Tests the NewsActivity lists opened from the home screen. A teacher sees all three 育儿宝典 articles
 * and gets the article Intent and a post button. A reply that is not JSON leaves the saved list in
 * place. A parent sees the 热门活动 list with no post button. Rows are compared as the strings
 * returned by the inherited rows helper, and saved lists are read through SPUtils keys made of
 * "HOME_" plus the page title.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class ArticleListTest extends ContentTestBase {

	@Test
	public void aTeacherSeesEveryArticleOfTheKindOpensOneAndPosts() throws Exception {
		// The login matters here: the article URL checked below carries userId=t1, and the post
		// button is expected to show.
		login("13700000011", "111111", false);
		final NewsActivity news = openFromHome(R.id.iv_yrbd);
		final ListView list = (ListView) news.findViewById(R.id.rlv_news);
		final List<String> rows = Arrays.asList("睡前情绪安抚方法|固定的睡前仪式|2024-04-03 08:00:00|0|0",
				"幼儿饮食搭配小贴士|荤素搭配，少盐少糖|2024-04-02 08:00:00|1|0",
				"如何培养孩子的阅读习惯|每天十分钟亲子共读|2024-04-01 08:00:00|1|1");
		// The three rows must appear exactly, in this order.
		waitFor(() -> rows.equals(rows(list)));
		assertEquals("育儿宝典", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
		// The fetched list is also kept in preferences under HOME_ plus the page title.
		assertTrue(SPUtils.getString(news, "HOME_育儿宝典", "").contains("如何培养孩子的阅读习惯"));

		// tapRow returns the Intent that tapping the row starts.
		Intent article = tapRow(news, list, "如何培养孩子的阅读习惯");
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("a1", article.getStringExtra("articleId"));
		// articleId and userId are appended to ARTICLE_DETAIL as query parameters.
		assertEquals(UrlConstant.ARTICLE_DETAIL + "?articleId=a1&userId=t1", article.getStringExtra("strUrl"));

		TextView menu = (TextView) news.findViewById(R.id.tv_menu);
		assertTrue(menu.isShown());
		assertEquals("发帖", menu.getText().toString());
		menu.performClick();
		Intent post = shadowOf(news).getNextStartedActivity();
		assertEquals(EditNewsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1, post.getIntExtra("pageItemType", 0));
	}

	@Test
	public void aReplyThatIsNotJsonLeavesTheKeptListAsItWas() throws Exception {
		final NewsActivity news = openFromHome(R.id.iv_rmhd);
		waitFor(() -> rows((ListView) news.findViewById(R.id.rlv_news)).size() == 3);
		// The saved copy, kept to compare against after the failed reload.
		String kept = SPUtils.getString(news, "HOME_热门活动", "");

		// From here until the test ends, every request returns this HTML with status 200.
		answerEveryRequestWith("<html>服务器维护中</html>");
		// A second NewsActivity built from the same Intent loads again and receives the HTML.
		final NewsActivity again = Robolectric.buildActivity(NewsActivity.class, news.getIntent()).setup().get();
		// The progress bar going GONE marks that the failed load has finished.
		waitFor(() -> again.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		// The bad reply changed neither the shown rows nor, as checked next, the kept copy.
		assertEquals(rows((ListView) news.findViewById(R.id.rlv_news)), rows((ListView) again.findViewById(R.id.rlv_news)));
		assertEquals(kept, SPUtils.getString(again, "HOME_热门活动", ""));
	}

	@Test
	public void aParentSeesTheActivitiesWithNoPostButton() throws Exception {
		login("13800000001", "123456", true);
		final NewsActivity news = openFromHome(R.id.iv_rmhd);
		final ListView list = (ListView) news.findViewById(R.id.rlv_news);
		waitFor(() -> rows(list).size() == 3);
		assertTrue(rows(list).get(0).startsWith("六一儿童节文艺汇演|"));
		assertTrue(rows(list).get(2).startsWith("春季亲子运动会报名|"));
		assertTrue(SPUtils.getString(news, "HOME_热门活动", "").contains("春季亲子运动会报名"));
		// For a parent the post entry is GONE, so it takes no space, rather than just being
		// invisible.
		assertEquals(View.GONE, news.findViewById(R.id.tv_menu).getVisibility());
	}
}
