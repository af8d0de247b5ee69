/*
 * Covers changing the head picture and editing the profile. A picture passes through these steps:
 * a popup button, then a camera or gallery intent that the test answers, then a crop intent that
 * the test answers by copying a 64 x 64 PNG to the crop's output. After that the app keeps the
 * picture, shows it and uploads it. uploadedPicture waits until p1's picture field points under
 * /upload/, then downloads it so tests can compare bytes. The profile test edits three fields
 * through dialogs and makes one save fail with a non-server reply. It then serves normally again,
 * saves, and hands the result back to the main screen.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.view.CommonListItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

/** The head picture and the profile. */
public class ProfileTest extends AppDriverTestBase {
	/**
	 * One file serves as camera shot, gallery pick and crop output, so every bitmap shown
	 * afterwards is 64 pixels wide.
	 */
	private static final String PICTURE = "stubs/server/files/article1.png";// 64 x 64

	/** Logs p1 in on 我的 and waits until the server's picture is kept locally. */
	private void loginParentOnMine() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openTab(R.id.rb_content_fragment_mine);
		loginFromTab("13800000001", "123456", true);
		// Blocks until the background download has stored the picture's local path.
		waitFor(() -> !pref(Constant.USER_HEAD_PIC_URL).isEmpty());
	}

	private static String pref(String key) {
		return UIUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
	}

	/** Taps one of the picture popup's buttons and returns the device screen it starts. */
	private static ShadowActivity.IntentForResult choose(Activity starter, int buttonId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be showing before the tap and closed after it.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(buttonId).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(starter).getNextStartedActivityForResult();
	}

	/** Plays the crop screen: writes the cropped picture where it is asked to and hands back its result. */
	private static void crop(Activity starter, Uri picture) throws Exception {
		// The crop intent must be the next one started after the earlier result, and its data must
		// be the picture it was handed.
		ShadowActivity.IntentForResult crop = shadowOf(starter).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Overwrites whatever file the crop names as EXTRA_OUTPUT, so the app reads the test
		// picture from there.
		Files.copy(Paths.get(PICTURE), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(starter).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
	}

	/** The bytes the server serves as p1's picture, once it is an uploaded one. */
	private static byte[] uploadedPicture() throws Exception {
		Map<String, Object> p1 = server.table("parent").get(0);
		// Waits under the lock until the field holds an uploaded address and no longer the earlier
		// one.
		waitFor(() -> {
			synchronized (server) {
				return String.valueOf(p1.get("picture")).startsWith(server.baseUrl() + "/upload/");
			}
		});
		String address;
		synchronized (server) {
			address = String.valueOf(p1.get("picture"));
		}
		// The address is read again under the lock after the wait, and is then fetched over HTTP
		// outside it.
		try (InputStream in = new URL(address).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aPictureFromTheCameraIsKeptShownAndUploaded() throws Exception {
		loginParentOnMine();
		view(R.id.iv_my_user_pic).performClick();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult camera = choose(main, R.id.takePhotoBtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MediaStoreStandIn.ADDRESS, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Uri shot = Uri.fromFile(MediaStoreStandIn.scanned);
		Files.copy(Paths.get(PICTURE), MediaStoreStandIn.scanned.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// No result data is sent, just as a camera that was given EXTRA_OUTPUT returns none.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(main, shot);

		File kept = new File(pref(Constant.USER_HEAD_PIC_URL));
		// The failure message is the kept file's name; the name must be miwawa_temphead.jpg.
		assertTrue(kept.getName(), kept.isFile() && kept.getName().equals("miwawa_temphead.jpg"));
		assertEquals(64, ((BitmapDrawable) ((ImageView) view(R.id.iv_my_user_pic)).getDrawable()).getBitmap().getWidth());
		// The kept file and the bytes the server serves must be identical.
		assertTrue(Arrays.equals(Files.readAllBytes(kept.toPath()), uploadedPicture()));
	}

	@Test
	public void theProfileIsEditedSavedAndShownOnMine() throws Exception {
		loginParentOnMine();
		view(R.id.btn_my_editinfo).performClick();
		// Kept so that the finished screen's result can be handed back to main at the end.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity modify = Robolectric.buildActivity(ModifyInfoActivity.class, started.intent).setup().get();
		assertEquals("小明妈妈", hint(modify, R.id.cliv_modify_nickName));
		assertEquals("女", hint(modify, R.id.cliv_modify_sex));
		assertEquals("xiaoming.mama@example.com", hint(modify, R.id.cliv_modify_email));

		AlertDialog dialog = edit(modify, R.id.cliv_modify_nickName);
		((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("明明妈妈");
		dialog.findViewById(R.id.btn_dialog_comfirm).performClick();
		assertFalse(dialog.isShowing());
		edit(modify, R.id.cliv_modify_sex).findViewById(R.id.rb_dialog_male).performClick();
		dialog.findViewById(R.id.btn_dialog_comfirm).performClick();
		edit(modify, R.id.cliv_modify_email);
		((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("mm@example.com");
		dialog.findViewById(R.id.btn_dialog_comfirm).performClick();
		edit(modify, R.id.cliv_modify_email);
		((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("other@example.com");
		dialog.findViewById(R.id.btn_dialog_cancel).performClick();
		assertEquals("明明妈妈", hint(modify, R.id.cliv_modify_nickName));
		assertEquals("男", hint(modify, R.id.cliv_modify_sex));
		assertEquals("mm@example.com", hint(modify, R.id.cliv_modify_email));

		// 头像: a cancelled camera leaves the picture as it was; then one from the gallery
		modify.findViewById(R.id.cliv_modify_head).performClick();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		shadowOf(modify).receiveResult(choose(modify, R.id.takePhotoBtn).intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera starts no crop.
		assertNull(shadowOf(modify).getNextStartedActivityForResult());
		modify.findViewById(R.id.cliv_modify_head).performClick();
		ShadowActivity.IntentForResult gallery = choose(modify, R.id.pickPhotoBtn);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The gallery answers with a file uri of the test picture, and the crop must be handed
		// that same uri.
		Uri picked = Uri.fromFile(new File(PICTURE).getAbsoluteFile());
		shadowOf(modify).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(modify, picked);
		assertEquals(64, ((BitmapDrawable) ((CommonListItemView) modify.findViewById(R.id.cliv_modify_head)).getHeadDrawable()).getBitmap().getWidth());

		// a reply that is not the server's ends the wait with 更新失败, and the screen stays
		answerEveryRequestWith("<html>服务器维护中</html>");
		modify.findViewById(R.id.tv_confirm_titlebar).performClick();
		waitForToast("更新失败");
		serveAgain();
		// The latest dialog, the one shown while saving, is dismissed after the failure, and the
		// screen stays open.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(modify.isFinishing());
		modify.findViewById(R.id.tv_confirm_titlebar).performClick();
		waitFor(modify::isFinishing);
		// The second save finishes the screen with RESULT_MODIFY_INFO_SUCCESS.
		assertEquals(ModifyInfoActivity.RESULT_MODIFY_INFO_SUCCESS, shadowOf(modify).getResultCode());
		Map<String, Object> p1 = server.table("parent").get(0);
		synchronized (server) {
			assertEquals("明明妈妈", p1.get("nickName"));
			assertEquals("男", p1.get("sex"));
			assertEquals("mm@example.com", p1.get("email"));
		}
		// The new picture is uploaded with the save, and the stored nickname preference is updated
		// too.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(pref(Constant.USER_HEAD_PIC_URL))), uploadedPicture()));
		assertEquals("明明妈妈", pref(Constant.USER_NICKNAME));
		hand(modify, started);
		// After the result is handed to main, 我的 shows the new nickname.
		assertTrue(showsText(view(R.id.myLayout), "家长   昵称:明明妈妈"));
	}

	private static String hint(Activity activity, int rowId) {
		return ((CommonListItemView) activity.findViewById(rowId)).getHintText();
	}

	/** Taps a profile row and returns the edit dialog it shows. */
	private static AlertDialog edit(Activity modify, int rowId) {
		modify.findViewById(rowId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if the tap showed no dialog.
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
