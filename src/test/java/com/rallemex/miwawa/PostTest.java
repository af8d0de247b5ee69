package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PostTest extends ContentTestBase {

	/** A teacher opens 发帖 from the list of the kind, as a person does. */
	private static EditNewsActivity openEditor(int iconId) throws Exception {
		// Logs in teacher t1; the author id asserted later comes from this login.
		login("13700000011", "111111", false);
		NewsActivity news = openFromHome(iconId);
		news.findViewById(R.id.tv_menu).performClick();
		// The editor is built from the very intent the list started, so that intent's extras reach
		// it.
		return Robolectric.buildActivity(EditNewsActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
	}

	private static void write(EditNewsActivity edit, String title, String content) {
		((EditText) edit.findViewById(R.id.et_title)).setText(title);
		((EditText) edit.findViewById(R.id.et_content)).setText(content);
		// On the editor, tv_menu is the publish tap; on the list, the same id opened the editor.
		edit.findViewById(R.id.tv_menu).performClick();
	}

	/**
	 * Assumes new articles are appended at the end of the table. An empty table would throw,
	 * because the index would be -1.
	 */
	private static Map<String, Object> lastArticle() {
		synchronized (server) {
			List<Map<String, Object>> articles = server.table("article");
			return articles.get(articles.size() - 1);
		}
	}

	/** A 40x30 PNG, as the camera or gallery hands over. */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The new BufferedImage holds only default pixels; only its 40-pixel width is checked
		// later.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Chooses 拍照 or 从相册选择 and hands back what the camera or gallery gives. */
	private static void choosePicture(EditNewsActivity edit, int buttonId) throws Exception {
		ShadowActivity.IntentForResult started = openPictureMenu(edit, buttonId);
		Intent result = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
			try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.scanned)) {
				out.write(png());
			}
		} else {
			Uri picked = Uri.parse("content://media/external/images/media/7");
			shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
			result = new Intent().setData(picked);
		}
		shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, result);
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_addpic)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
	}

	private static ShadowActivity.IntentForResult openPictureMenu(EditNewsActivity edit, int buttonId) {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		edit.findViewById(R.id.iv_addpic).performClick();
		// The popup's buttons are found in the application's latest popup window, not in the
		// activity's views.
		shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
		return shadowOf(edit).getNextStartedActivityForResult();
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message must match exactly before the positive button is pressed.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aTeacherPostsAnActivityThatThenIsInItsList() throws Exception {
		EditNewsActivity edit = openEditor(R.id.iv_rmhd);
		write(edit, "秋游通知", "十月十日去植物园");
		confirm("您确定要发布吗?");
		waitForToast("文字发布成功！");
		Map<String, Object> a = lastArticle();
		// Fields are joined with "|" so a single assertion checks all four. t1 and 热门活动 follow
		// from the teacher's login and the iv_rmhd list.
		assertEquals("秋游通知|十月十日去植物园|t1|热门活动",
				a.get("title") + "|" + a.get("content") + "|" + a.get("authorId") + "|" + a.get("articleType"));

		final NewsActivity list = openFromHome(R.id.iv_rmhd);
		// Reopens the list fresh and waits until a row titled 秋游通知 has loaded.
		waitFor(() -> row((ListView) list.findViewById(R.id.rlv_news), "秋游通知") != null);
	}

	@Test
	public void anEmptyTitleOrContentIsRefused() throws Exception {
		EditNewsActivity edit = openEditor(R.id.iv_yrbd);
		// The last dialog from before is remembered, so assertSame below proves neither refused
		// tap showed a confirm dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A title of one space counts as empty.
		write(edit, " ", "内容");
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		write(edit, "标题", "");
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedForTheNewArticle() throws Exception {
		postWithPicture(R.id.takePhotoBtn);
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedForTheNewArticle() throws Exception {
		postWithPicture(R.id.pickPhotoBtn);
	}

	@Test
	public void aCancelledPhotoLeavesThePostWithoutPicture() throws Exception {
		EditNewsActivity edit = openEditor(R.id.iv_yrbd);
		shadowOf(edit).receiveResult(openPictureMenu(edit, R.id.takePhotoBtn).intent, Activity.RESULT_CANCELED, null);
		// After a cancelled camera, the delete-picture button stays invisible.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_delpic).getVisibility());
		write(edit, "手工课作品", "孩子们的手工");
		confirm("您确定要发布吗?");
		waitForToast("文字发布成功！");
		Map<String, Object> a = lastArticle();
		// "手工课作品|" shows the picture field is stored as an empty string; a null would join as
		// "null".
		assertEquals("手工课作品|", a.get("title") + "|" + a.get("picture"));
	}

	private void postWithPicture(int buttonId) throws Exception {
		final EditNewsActivity edit = openEditor(R.id.iv_yrbd);
		choosePicture(edit, buttonId);
		write(edit, "手工课作品", "孩子们的手工");
		confirm("您确定要发布吗?");
		// Waits for the editor to finish rather than for a toast.
		waitFor(edit::isFinishing);
		Map<String, Object> a = lastArticle();
		assertEquals("手工课作品|育儿宝典", a.get("title") + "|" + a.get("articleType"));
		// The uploaded picture's address lies under the stub server's /upload/ path.
		assertTrue(a.get("picture").toString().startsWith(server.baseUrl() + "/upload/"));
	}
}
