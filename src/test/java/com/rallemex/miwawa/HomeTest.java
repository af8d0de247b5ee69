/*
 * Drives the home tab. It covers the list of two sections with two article rows each, and the
 * banner pager with its dots. It also covers the copies of the home replies kept in shared
 * preferences, which are shown when the server is down or answers with non-JSON, and
 * pull-to-refresh. Finally it checks where each icon, section header, article row, banner and menu
 * item leads. Each test waits for the seed rows and dots before acting, because replies come in on
 * other threads, and takes each activity to destroyed at the end.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import stubserver.MiwawaServer;

public class HomeTest extends ContentTestBase {
	/**
	 * The rows() form of the seeded home list. A section header row has only its title; an article
	 * row has its title, summary, time and two more fields joined with "|".
	 */
	private static final List<String> SEED_ROWS = Arrays.asList("育儿宝典",
			"睡前情绪安抚方法|固定的睡前仪式|2024-04-03 08:00:00|0|0",
			"幼儿饮食搭配小贴士|荤素搭配，少盐少糖|2024-04-02 08:00:00|1|0", "热门活动",
			"六一儿童节文艺汇演|孩子们的舞台|2024-04-06 08:00:00|0|0",
			"周末绘本故事会|每周六下午三点|2024-04-05 08:00:00|0|0");

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_home);
	}

	private static LinearLayout dots(Activity a) {
		return (LinearLayout) a.findViewById(R.id.ll_home_point);
	}

	@Test
	public void homeShowsBannersAndTwoArticlesOfEachKindAndKeepsThemForOffline() throws Exception {
		ActivityController<MainActivity> c = startApp();
		final MainActivity a = c.get();
		// Two dots means the two seeded banners arrived.
		waitFor(() -> SEED_ROWS.equals(rows(list(a))) && dots(a).getChildCount() == 2);
		assertTrue(SPUtils.getString(a, "HOME_Banner", "").contains("banner2.png"));
		assertTrue(SPUtils.getString(a, "HOME_育儿宝典", "").contains("睡前情绪安抚方法"));
		assertTrue(SPUtils.getString(a, "HOME_热门活动", "").contains("六一儿童节文艺汇演"));
		c.pause().stop().destroy();

		// The server is stopped to take the app offline. The finally block starts it again because
		// freshServer stops it before the next test, even when an assertion here fails.
		server.stop();
		try {
			c = startApp();
			final MainActivity offline = c.get();
			// Once the progress bar goes away, the rows and dots must come from the kept copies
			// alone.
			waitFor(() -> offline.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
			assertEquals(SEED_ROWS, rows(list(offline)));
			assertEquals(2, dots(offline).getChildCount());
			c.pause().stop().destroy();
		} finally {
			server = MiwawaServer.startFromSetting();
		}
	}

	@Test
	public void aReplyThatIsNotJsonLeavesTheKeptHomeAsItWas() throws Exception {
		ActivityController<MainActivity> c = startApp();
		final MainActivity a = c.get();
		waitFor(() -> SEED_ROWS.equals(rows(list(a))) && dots(a).getChildCount() == 2);
		c.pause().stop().destroy();
		// The kept banner reply is read after the first load, to compare against later.
		String kept = SPUtils.getString(a, "HOME_Banner", "");

		answerEveryRequestWith("<html>服务器维护中</html>");
		c = startApp();
		final MainActivity b = c.get();
		waitFor(() -> b.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		assertEquals(SEED_ROWS, rows(list(b)));
		assertEquals(2, dots(b).getChildCount());
		// An unchanged kept string shows that the non-JSON reply was not written over it.
		assertEquals(kept, SPUtils.getString(b, "HOME_Banner", ""));
		c.pause().stop().destroy();
	}

	@Test
	public void pullingTheListDownAsksAgain() throws Exception {
		ActivityController<MainActivity> c = startApp();
		final MainActivity a = c.get();
		waitFor(() -> SEED_ROWS.equals(rows(list(a))) && dots(a).getChildCount() == 2);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_home_photo);
		// Moving to the second banner lights the second dot.
		pager.setCurrentItem(pager.getCurrentItem() + 1);// the person looks at the last banner
		assertTrue(dots(a).getChildAt(1).isEnabled());
		synchronized (server) {
			// Edits are made under the lock: the article table's third row is retitled and the
			// second banner is removed.
			server.table("article").get(2).put("title", "睡前故事怎么讲");
			server.table("banner").remove(1);
		}
		// A drag built by hand: down at y 10, ten moves 60 px apart, and up at y 610, so the list
		// is pulled 600 px down within 300 ms.
		long t = SystemClock.uptimeMillis();
		list(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
		}
		list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 610, 0));
		// The new title in row 1, the first article of the first section, proves the list was
		// fetched again. One dot matches the one remaining banner.
		waitFor(() -> rows(list(a)).get(1).startsWith("睡前故事怎么讲|") && dots(a).getChildCount() == 1);
		assertTrue(dots(a).getChildAt(0).isEnabled());// the first dot is lit for the new banners
		c.pause().stop().destroy();
	}

	@Test
	public void withNoBannersThePagerShowsTheTwoLocalPictures() throws Exception {
		synchronized (server) {
			// The banner table is emptied before the app starts.
			server.table("banner").clear();
		}
		ActivityController<MainActivity> c = startApp();
		final MainActivity a = c.get();
		waitFor(() -> SEED_ROWS.equals(rows(list(a))));
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_home_photo);
		// Two pages but no dots: the pager falls back to two local pictures.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, dots(a).getChildCount());
		int[] shown = new int[2];
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown[i] = shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		// Sorting the drawable resource ids makes the check independent of the order of the
		// pager's children.
		Arrays.sort(shown);
		assertEquals(Arrays.toString(new int[] {R.drawable.ic_launcher, R.drawable.ic_logo2}), Arrays.toString(shown));
		c.pause().stop().destroy();
	}

	@Test
	public void iconsHeadersArticlesBannersAndTheMenuOpenTheirScreens() throws Exception {
		login("13800000001", "123456", true);
		ActivityController<MainActivity> c = startApp();
		final MainActivity a = c.get();
		waitFor(() -> SEED_ROWS.equals(rows(list(a))) && dots(a).getChildCount() == 2);
		// The icons open list screens of pageItemType 1, 2 and 3, in this order.
		int[] icons = {R.id.iv_yrbd, R.id.iv_rmhd, R.id.iv_jxlx};
		for (int i = 0; i < icons.length; i++) {
			a.findViewById(icons[i]).performClick();
			assertNews(shadowOf(a).getNextStartedActivity(), i + 1);
		}
		// Section headers open the same list screens as the icons: "热门活动" opens kind 2 and "育儿宝典"
		// kind 1.
		assertNews(tapRow(a, list(a), "热门活动"), 2);
		assertNews(tapRow(a, list(a), "育儿宝典"), 1);

		Intent article = tapRow(a, list(a), "六一儿童节文艺汇演");
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// An article row opens a detail of type 1, carrying its id and a URL with the logged-in
		// user p1.
		assertEquals(1, article.getIntExtra("pageDetailType", 0));
		assertEquals("a6", article.getStringExtra("articleId"));
		assertEquals(UrlConstant.ARTICLE_DETAIL + "?articleId=a6&userId=p1", article.getStringExtra("strUrl"));

		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_home_photo);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each banner view is tagged with its content URL; only the one ending in course.html
			// is tapped.
			if (pager.getChildAt(i).getTag().toString().endsWith("/course.html")) {
				pager.getChildAt(i).performClick();
			}
		}
		assertPage(shadowOf(a).getNextStartedActivity(), server.baseUrl() + "/content/app/home/course.html");

		int[] items = {R.id.ll_brand, R.id.ll_course, R.id.ll_education};
		String[] pages = {UrlConstant.BRAND_URL, UrlConstant.COURSE_URL, UrlConstant.EDUCATION_URL};
		// Menu items and pages are paired by index, and the menu is opened again before each item
		// is tapped.
		for (int i = 0; i < items.length; i++) {
			a.findViewById(R.id.ib_menu).performClick();
			shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
			assertPage(shadowOf(a).getNextStartedActivity(), pages[i]);
		}
		c.pause().stop().destroy();
	}

	/**
	 * Checks that the Intent targets NewsActivity and carries the given pageItemType; 0 means the
	 * extra is missing.
	 */
	private static void assertNews(Intent intent, int kind) {
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(kind, intent.getIntExtra("pageItemType", 0));
	}

	/** The page opens in NewsDetailActivity with no comment bar or menu. */
	private static void assertPage(Intent intent, String url) {
		assertEquals(0, intent.getIntExtra("pageDetailType", -1));
		// The Intent is actually started, so the URL the WebView loads and the hidden bars can be
		// checked.
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.ll_comment).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_menu).getVisibility());
	}
}
