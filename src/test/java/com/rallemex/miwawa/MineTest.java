/*
 * Drives the 我的 tab through the driver base. Each test logs in from the tab's prompt, then taps
 * rows and checks three things: what the tab shows, which screens it starts and which rows the
 * stub server now holds. For a parent, login returns only once the head picture's local path is in
 * the "config" preferences, because later assertions read that file. Rows of the server's tables
 * are read while holding the server's monitor. The update test raises the server's version and
 * writes a fixed download file, and restores both in its finally block so later tests see version
 * 1 and no file.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.CommonListItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The 我的 tab and the rows under it. */
public class MineTest extends AppDriverTestBase {

	/**
	 * Checks that the not-logged-in layout is showing before logging in. For a parent it does not
	 * return until USER_HEAD_PIC_URL is non-empty, since the picture arrives in the background. A
	 * teacher skips that wait, because the teacher test expects no picture at all.
	 */
	private void loginOnMine(String mobile, String password, boolean parent) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openTab(R.id.rb_content_fragment_mine);
		assertTrue(view(R.id.myLayout_login_not).isShown());
		loginFromTab(mobile, password, parent);
		if (parent) {// the server's picture is fetched in the background
			waitFor(() -> !pref(Constant.USER_HEAD_PIC_URL).isEmpty());
		}
	}

	/**
	 * The cast throws ClassCastException if rowId names a view that is not a CommonListItemView.
	 */
	private String hint(int rowId) {
		return ((CommonListItemView) view(rowId)).getHintText();
	}

	/**
	 * Reads the same "config" file that logout must empty. A missing key gives "", so callers test
	 * isEmpty() rather than null.
	 */
	private String pref(String key) {
		return UIUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void aParentSeesNicknamePictureCentreCacheAndVersion() throws Exception {
		loginOnMine("13800000001", "123456", true);
		assertTrue(showsText(view(R.id.myLayout), "家长   昵称:小明妈妈"));
		assertEquals("当前机构:米娃娃阳光中心", hint(R.id.cliv_my_shop_select));
		assertTrue(hint(R.id.cliv_my_cache_clean).startsWith("当前缓存:"));
		assertEquals("当前版本:1.0", hint(R.id.cliv_my_version));
		// the picture comes from the server's address and is kept locally
		assertTrue(new File(pref(Constant.USER_HEAD_PIC_URL)).isFile());
		// The cast to BitmapDrawable proves the picture was decoded from the kept file and is not
		// the default background.
		assertEquals(48, ((BitmapDrawable) ((ImageView) view(R.id.iv_my_user_pic)).getDrawable()).getBitmap().getWidth());
		// the next time the tab shows it at once from the kept file
		closeMain();
		openTab(R.id.rb_content_fragment_mine);
		// Only the drawable's type is checked here, and there is no wait, so the kept file must be
		// shown as soon as the tab opens.
		assertTrue(((ImageView) view(R.id.iv_my_user_pic)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aTeacherSeesTeacherWithTheDefaultPictureAndCannotChooseACentre() throws Exception {
		loginOnMine("13700000011", "111111", false);
		assertTrue(showsText(view(R.id.myLayout), "教师"));
		ImageView picture = (ImageView) view(R.id.iv_my_user_pic);
		// A teacher's picture view has no drawable; the default head is set as its background
		// resource instead.
		assertNull(picture.getDrawable());
		assertEquals(R.drawable.ic_head_default, shadowOf(picture.getBackground()).getCreatedFromResId());
		assertFalse(view(R.id.btn_my_editinfo).isShown());
		// The centre row still takes the tap but answers with a toast, not the centre dialog.
		view(R.id.cliv_my_shop_select).performClick();
		assertEquals("教师不能选择机构", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHistoryListsShowTheUsersRowsAndOpenTheArticle() throws Exception {
		loginOnMine("13800000001", "123456", true);
		// These three arrays run in parallel, indexed by i. The row's USER_TRACE extra must equal
		// i. For example, at i = 1 cliv_my_reply must start the trace screen with extra 1, list
		// one title and open article a1.
		int[] rows = {R.id.cliv_my_readrecent, R.id.cliv_my_reply, R.id.cliv_my_collection};
		String[][] titles = {{"春季亲子运动会报名", "如何培养孩子的阅读习惯"}, {"如何培养孩子的阅读习惯"}, {"幼儿饮食搭配小贴士"}};
		String[] firstIds = {"a4", "a1", "a2"};
		for (int i = 0; i < rows.length; i++) {
			view(rows[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(i, intent.getIntExtra(Constant.USER_TRACE, -1));
			MyTraceActivity trace = Robolectric.buildActivity(MyTraceActivity.class, intent).setup().get();
			ListView list = trace.findViewById(R.id.ll_my_trace);
			// Data rows are counted without headers or footers. The wait holds until at least one
			// data row has arrived, so the count is not taken from an empty list.
			int headers = list.getHeaderViewsCount();
			waitFor(() -> list.getAdapter().getCount() > headers + list.getFooterViewsCount());
			assertEquals(titles[i].length, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
			for (int r = 0; r < titles[i].length; r++) {
				// A null convertView makes the adapter build a fresh row to read the title from.
				TextView title = list.getAdapter().getView(headers + r, null, list).findViewById(R.id.tv_title);
				assertEquals(titles[i][r], title.getText().toString());
			}
			// Clicks the first data row, which sits at position `headers`, with id 0.
			list.performItemClick(null, headers, 0);
			Intent detail = shadowOf(trace).getNextStartedActivity();
			assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(firstIds[i], detail.getStringExtra("articleId"));
			assertEquals(titles[i][0], detail.getStringExtra("strTitle"));
			NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
			// The article page's address carries the article id and userId=p1, the id of the
			// logged-in parent.
			assertEquals(UrlConstant.ARTICLE_DETAIL + "?articleId=" + firstIds[i] + "&userId=p1",
					shadowOf((WebView) news.findViewById(R.id.wv_webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void aParentPicksAnotherCentre() throws Exception {
		loginOnMine("13800000001", "123456", true);
		AlertDialog dialog = centres(null);
		ListView centres = dialog.getListView();
		assertEquals(2, centres.getAdapter().getCount());
		assertEquals("米娃娃阳光中心", centres.getAdapter().getItem(0));
		// The parent's current centre is preselected, at index 0.
		assertEquals(0, centres.getCheckedItemPosition());
		shadowOf(centres).performItemClick(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("更新成功");
		assertEquals("当前机构:米娃娃彩虹中心", hint(R.id.cliv_my_shop_select));
		// p1 is the first row of the "parent" table, the logged-in parent. Its fields are read
		// under the lock.
		Map<String, Object> p1 = server.table("parent").get(0);
		synchronized (server) {
			assertEquals("2", p1.get("shopId"));
			assertEquals("miwawa_rainbow", p1.get("dbname"));
			assertEquals("米娃娃彩虹中心", p1.get("shopName"));
		}
		// a pick that is cancelled is forgotten: 确定 without picking keeps the current centre
		AlertDialog cancelled = centres(dialog);
		// The pick is cancelled with the negative button. Then 确定 is tapped with nothing picked,
		// and shopId must still be "2" rather than "1".
		shadowOf(cancelled.getListView()).performItemClick(0);
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog again = centres(cancelled);
		// Resetting first means the wait can only be met by a new 更新成功 toast, not by the earlier
		// one.
		ShadowToast.reset();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("更新成功");
		synchronized (server) {
			assertEquals("2", p1.get("shopId"));
		}
	}

	@Test
	public void clearingTheCacheEmptiesItAndThenThereIsNone() throws Exception {
		loginOnMine("13800000001", "123456", true);
		File cached = new File(UIUtils.getContext().getCacheDir(), "page.html");
		// A 2048-byte file guarantees there is something to clear, so the confirm dialog appears.
		Files.write(cached.toPath(), new byte[2048]);
		view(R.id.cliv_my_cache_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the toast and the refreshed hint are in place
		// before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// The whole cache directory must be empty, not just the file the test wrote.
		assertEquals(0, UIUtils.getContext().getCacheDir().list().length);
		assertEquals("当前缓存:0 B", hint(R.id.cliv_my_cache_clean));
		// With nothing cached, the tap answers with a toast and no dialog.
		view(R.id.cliv_my_cache_clean).performClick();
		assertEquals("当前无缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUpdateCheckOffersANewerVersionAndInstallsOnlyAPackageSignedLikeTheApp() throws Exception {
		loginOnMine("13700000011", "111111", false);
		view(R.id.cliv_my_version).performClick();
		// While the server's version is 1, the check reports the app as up to date.
		waitForToast("已经是最新版");
		File apk = new File("/mnt/sdcard/temp.apk");// the app's fixed download path, on this machine's disk
		// Records whether the test created the folder, so the finally block removes only what the
		// test made.
		boolean madeFolder = !apk.getParentFile().exists();
		synchronized (server) {
			server.versionConfig().addProperty("version", 2);
		}
		try {
			// the served file is text, not a package
			assertEquals("米娃娃新版本：修复了一些问题。", shadowOf(upgrade()).getMessage().toString());
			// The download matches the served file byte for byte, yet it fails verification and no
			// install screen is started.
			waitForToast("安装包校验失败");
			assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/miwawa.apk").toPath()), Files.readAllBytes(apk.toPath())));
			assertNull(shadowOf(main).getNextStartedActivity());

			// a package signed like the app: Robolectric can't read an archive's signatures, so the
			// package manager's answer for the downloaded file is handed in as a device would give it
			Signature sign = new Signature(new byte[] {1, 2, 3, 4});
			// The app gets one signature, and the archive gets a separate Signature object with
			// equal bytes. The install that follows therefore needs the signatures to match by
			// content, not by identity.
			shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {sign};
			PackageInfo archive = new PackageInfo();
			archive.packageName = main.getPackageName();
			archive.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
			shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
			upgrade();
			// peekNextStartedActivity leaves the intent in place, so the line after it can still
			// take it.
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getPath(), install.getData().getPath());
		} finally {
			// Restores version 1 even when an assertion fails, since the stub server is shared by
			// later tests.
			synchronized (server) {
				server.versionConfig().addProperty("version", 1);
			}
			apk.delete();
			if (madeFolder) {
				apk.getParentFile().delete();
			}
		}
	}

	/** Taps 版本更新, waits for the offer and taps 升级; returns the offer's dialog. */
	private AlertDialog upgrade() throws Exception {
		// Remembering the older dialog means the wait accepts only a new, showing dialog whose
		// positive button reads 升级.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view(R.id.cliv_my_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "升级".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return offer;
	}

	@Test
	public void logoutClearsThePreferencesAndShowsTheLoginPrompt() throws Exception {
		loginOnMine("13700000011", "111111", false);
		view(R.id.cliv_my_logout).performClick();
		// Logout leaves no key at all in "config", not just the user's keys.
		assertTrue(UIUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(view(R.id.myLayout_login_not).isShown());
		assertFalse(view(R.id.myLayout).isShown());
	}
}
