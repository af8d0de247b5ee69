/*
 * Lets the user edit their avatar, nickname, sex and email, and saves them to the server. On
 * start, the stored values are read through SPUtils and shown as hint text on the list items, and
 * that hint text then holds the working value. Nickname, sex and email are edited in one shared
 * dialog, and clickID records which field it is editing. The avatar goes from the camera or
 * gallery, through a crop intent, to a fixed external file. Saving first sends the text fields;
 * only after the server reports success are they stored locally and the avatar uploaded, and the
 * activity closes 1.5 seconds after that.
 */
package com.rallemex.miwawa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.FileUtil;
import com.rallemex.miwawa.utils.NetUtils;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.OkHttpClientManager.Param;
import com.rallemex.miwawa.utils.OkHttpClientManager.ResultCallback;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.CommonListItemView;
import com.rallemex.miwawa.view.SelectPicPopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料
 *
 */
public class ModifyInfoActivity extends Activity implements OnClickListener {

	private Activity mActivity;
	/**
	 * Result code handed to setResult just before the activity finishes after a completed save.
	 */
	public static final int RESULT_MODIFY_INFO_SUCCESS = 0;

	@ViewInject(R.id.cliv_modify_head)
	private CommonListItemView cliv_modify_head;
	@ViewInject(R.id.cliv_modify_nickName)
	private CommonListItemView cliv_modify_nickName;
	@ViewInject(R.id.cliv_modify_sex)
	private CommonListItemView cliv_modify_sex;
	@ViewInject(R.id.cliv_modify_email)
	private CommonListItemView cliv_modify_email;
	@ViewInject(R.id.cliv_modify_location)
	private CommonListItemView cliv_modify_location;

	/**
	 * One dialog serves all three text-like fields; its input widgets are made visible per field
	 * in onClick and hidden again in dialogDimiss.
	 */
	private AlertDialog alertDialog;
	private TextView tv_dialog_title;
	private Button btn_dialog_comfirm;
	private Button btn_dialog_cancel;
	private EditText et_dialog_content;
	@ViewInject(R.id.tv_confirm_titlebar)
	private TextView tv_confirm_titlebar;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_back_titlebar)
	private ImageView iv_back_titlebar;
	private RadioGroup rg_dialog_sex;
	private RadioButton rb_dialog_male;
	private RadioButton rb_dialog_female;
	/**
	 * Id of the list item the open dialog is editing; -1 when no dialog is open, so saveEdit falls
	 * to its default branch and changes nothing.
	 */
	private int clickID = -1;

	// 获取头像的三种请求码
	private static final int REQUESTCODE_PICK = 0;
	private static final int REQUESTCODE_TAKE = 1;
	private static final int REQUESTCODE_CUTTING = 2;
	/**
	 * The same name is used for the camera and crop output in the external storage root and for
	 * the copy written through FileUtil.saveFile.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private SelectPicPopupWindow menuWindow;
	/**
	 * Set in startPhotoZoom and read back in setPicToView, so a crop result can only be read after
	 * this instance has started the crop.
	 */
	private Uri uritempFile;
	/**
	 * Path returned by FileUtil.saveFile for the cropped avatar; the same value is also stored
	 * under user_head_pic_url.
	 */
	private String urlpath;

	// 统计上传的文件数
	private int connNumber = 0;

	private Boolean isParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		mActivity = this;
		initView();
		initListener();
	}

	private void initView() {
		// Must run before any annotated field is touched; until then those fields are null.
		ViewUtils.inject(mActivity);
		// 标题
		iv_back_titlebar.setVisibility(View.VISIBLE);
		tv_confirm_titlebar.setVisibility(View.VISIBLE);
		tv_title.setText("修改资料");
		tv_confirm_titlebar.setText("保存");
		// 弹出框
		View dialogView = View.inflate(mActivity, R.layout.view_dialog_edit,
				null);
		tv_dialog_title = (TextView) dialogView
				.findViewById(R.id.tv_dialog_title);
		btn_dialog_comfirm = (Button) dialogView
				.findViewById(R.id.btn_dialog_comfirm);
		btn_dialog_cancel = (Button) dialogView
				.findViewById(R.id.btn_dialog_cancel);
		rg_dialog_sex = (RadioGroup) dialogView
				.findViewById(R.id.rg_dialog_sex);
		rb_dialog_male = (RadioButton) dialogView
				.findViewById(R.id.rb_dialog_male);
		rb_dialog_female = (RadioButton) dialogView
				.findViewById(R.id.rb_dialog_female);
		et_dialog_content = (EditText) dialogView
				.findViewById(R.id.et_dialog_content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(dialogView);
		alertDialog = builder.create();
		// With cancelling disabled, the back key cannot close the dialog; only the confirm and
		// cancel buttons do, and both go through dialogDimiss, which resets the widgets and
		// clickID.
		alertDialog.setCancelable(false);

		setDefaultData();
	}

	/**
	 * 设置默认数据
	 */
	private void setDefaultData() {
		// 头像
		String userHeadPic = SPUtils.getString(UIUtils.getContext(),
				"user_head_pic_url", "");
		// A local avatar file takes precedence over the network URL; if the path is set but
		// decoding fails, no picture is shown and the network URL is not tried.
		if (!TextUtils.isEmpty(userHeadPic)) {
			Bitmap bitmap = BitmapFactory.decodeFile(userHeadPic);
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				cliv_modify_head.setHeadDrawable(drawable);
			}
		} else {
			String userPictureNet = SPUtils.getString(UIUtils.getContext(),
					Constant.USER_PICTURE_NET, "");
			if (!TextUtils.isEmpty(userPictureNet)) {
				OkHttpClientManager.displayImage(
						cliv_modify_head.getHeadImageView(), userPictureNet);
			}
		}
		// 昵称
		String userNickName = SPUtils.getString(UIUtils.getContext(),
				Constant.USER_NICKNAME, "");
		// The hint text is the working value: onClick prefills the dialog from it, saveEdit
		// overwrites it and uploadinfo sends it.
		cliv_modify_nickName.setHintText(userNickName);
		// 性别
		String userSex = SPUtils.getString(UIUtils.getContext(),
				Constant.USER_SEX, "");
		cliv_modify_sex.setHintText(userSex);
		// 邮箱
		String userEmail = SPUtils.getString(UIUtils.getContext(),
				Constant.USER_EMAIL, "");
		cliv_modify_email.setHintText(userEmail);
	}

	private void initListener() {
		cliv_modify_head.setOnClickListener(this);
		cliv_modify_nickName.setOnClickListener(this);
		cliv_modify_sex.setOnClickListener(this);
		cliv_modify_email.setOnClickListener(this);
		cliv_modify_location.setOnClickListener(this);

		// The dialog's title, radio group and radio buttons also route here, but onClick has no
		// case for them, so clicking them does nothing.
		tv_confirm_titlebar.setOnClickListener(this);
		tv_dialog_title.setOnClickListener(this);
		btn_dialog_comfirm.setOnClickListener(this);
		btn_dialog_cancel.setOnClickListener(this);
		rg_dialog_sex.setOnClickListener(this);
		rb_dialog_male.setOnClickListener(this);
		rb_dialog_female.setOnClickListener(this);
		iv_back_titlebar.setOnClickListener(this);
	}

	/**
	 * 结果处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Photo flow: PICK or TAKE leads to startPhotoZoom, which returns as CUTTING, which leads
		// to setPicToView.
		switch (requestCode) {
		// 如果是直接从相册获取
		case REQUESTCODE_PICK:
			// A cancelled gallery pick delivers a null intent; the resulting NullPointerException
			// is caught, so no crop is started.
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// 如果是调用相机拍照时
		case REQUESTCODE_TAKE:
			if (resultCode != RESULT_OK) {// 取消拍照时没有图片
				break;
			}
			// The camera wrote its image to this path because itemsOnClick passed it as
			// EXTRA_OUTPUT.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case REQUESTCODE_CUTTING:
			// The result code is not checked here; only a null intent skips the update.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspectX = aspectY = 1) scaled to 300 by 300 pixels, written as
		// JPEG to a file rather than returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// 裁剪结果保存的地址
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath() + "/"
				+ IMAGE_FILE_NAME);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// A non-null extras bundle is required, but the picture itself is decoded from uritempFile
		// rather than taken from the extras.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = null;
			try {
				InputStream in = UIUtils.getContext()
						.getContentResolver().openInputStream(uritempFile);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Drawable drawable = new BitmapDrawable(null, photo);
			// Storing the saved path under user_head_pic_url is what makes uploadPic send it and
			// setDefaultData show it next time.
			urlpath = FileUtil.saveFile(UIUtils.getContext(), IMAGE_FILE_NAME,
					photo);
			SPUtils.saveString(UIUtils.getContext(), "user_head_pic_url",
					urlpath);
			cliv_modify_head.setHeadDrawable(drawable);
		}

	}

	/**
	 * 文件上传
	 */
	private void uploadPic() {
		// Nothing in this class clears this key, so once an avatar has been cropped, every later
		// save uploads that file again.
		String picUrlpath = SPUtils.getString(UIUtils.getContext(),
				"user_head_pic_url", "");
		// With no local avatar, the upload is skipped but the same success path is taken: toast,
		// hide progress, then finish after 1500 ms.
		if (TextUtils.isEmpty(picUrlpath)) {
			ToastUtils.showSafeToast(mActivity, "文件上传成功");
			UIUtils.hideProgressDialog();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setResult(RESULT_MODIFY_INFO_SUCCESS);
					finish();
				}
			}, 1500);
		} else {
			File file = new File(picUrlpath);
			String fileKey = "file";
			String user_id = SPUtils.getString(UIUtils.getContext(), "user_id",
					"");
			// The form fields tie the multipart upload (file field name "file") to the current
			// user id; an empty user_id is sent as it is.
			Param[] params = new Param[] { new Param("recordId", user_id),
					new Param("group", "member"), new Param("mode", "file"),
					new Param("type", "image") };
			try {
				OkHttpClientManager.postAsyn(
						UrlConstant.PIC_UPLOAD,
						new ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								UIUtils.hideProgressDialog();
								ToastUtils.showSafeToast(mActivity,
										e.toString());
							}

							@Override
							public void onResponse(String response) {
								UIUtils.hideProgressDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// Any "data" message from the server is shown whether or not
									// the upload succeeded.
									if (jsonObject.has("data")) {
										String data = jsonObject
												.getString("data");
										ToastUtils.showSafeToast(mActivity,
												data);
									}
									// getBoolean throws JSONException when "success" is missing,
									// which falls to the catch and shows the failure toast.
									if (!jsonObject.getBoolean("success")) {// 上传失败时留在本页
										return;
									}
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											setResult(RESULT_MODIFY_INFO_SUCCESS);
											finish();
										}
									}, 1500);
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showSafeToast(mActivity, "文件上传失败");
								}

							}
						}, file, fileKey, params);
			} catch (IOException e) {
				e.printStackTrace();
				UIUtils.hideProgressDialog();
				ToastUtils.showSafeToast(mActivity, "文件上传失败");
			}

		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches every registered view; ids without a case are ignored.
		switch (v.getId()) {
		// 头像
		case R.id.cliv_modify_head:
			// Item clicks in the popup go to itemsOnClick, which starts the camera or gallery.
			menuWindow = new SelectPicPopupWindow(UIUtils.getContext(),
					itemsOnClick);
			menuWindow.showAtLocation(
					(View) ModifyInfoActivity.this.findViewById(R.id.myLayout_modify),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 昵称
		case R.id.cliv_modify_nickName:
			clickID = R.id.cliv_modify_nickName;
			tv_dialog_title.setText("昵称");
			et_dialog_content.setVisibility(View.VISIBLE);
			// Prefills the current value, and select-all on focus lets typing replace it at once.
			et_dialog_content.setText(cliv_modify_nickName.getHintText());
			et_dialog_content.setSelectAllOnFocus(true);
			alertDialog.show();
			break;
		// 性别
		case R.id.cliv_modify_sex:
			clickID = R.id.cliv_modify_sex;
			tv_dialog_title.setText("性别");
			rg_dialog_sex.setVisibility(View.VISIBLE);
			// Any value other than "女", including an empty one, preselects male.
			if (TextUtils.equals(cliv_modify_sex.getHintText(), "女")) {
				rg_dialog_sex.check(R.id.rb_dialog_female);
			} else {
				rg_dialog_sex.check(R.id.rb_dialog_male);
			}
			alertDialog.show();
			break;
		// 邮箱
		case R.id.cliv_modify_email:
			clickID = R.id.cliv_modify_email;
			et_dialog_content.setVisibility(View.VISIBLE);
			tv_dialog_title.setText("邮箱");
			et_dialog_content.setText(cliv_modify_email.getHintText());
			et_dialog_content.setSelectAllOnFocus(true);
			alertDialog.show();
			break;

		// 弹出框---确定
		case R.id.btn_dialog_comfirm:
			// saveEdit must run before dialogDimiss, which resets clickID to -1; reversed, the
			// edit would be dropped.
			saveEdit(clickID);
			dialogDimiss();
			break;
		// 弹出框---取消
		case R.id.btn_dialog_cancel:
			dialogDimiss();
			break;
		// 标题
		case R.id.iv_back_titlebar:
			finish();
			break;
		case R.id.tv_confirm_titlebar:
			// The progress dialog shown here is hidden on every exit path of uploadinfo and
			// uploadPic.
			UIUtils.showDialog(mActivity, "正在更新...");
			saveAndUploadData();
			break;
		}
	}

	/**
	 * 保存编辑的内容
	 */
	private void saveEdit(int clickID) {
		String contentString;
		// Only the list item is updated; nothing is persisted until the server accepts the whole
		// save.
		switch (clickID) {
		case R.id.cliv_modify_nickName:
			contentString = et_dialog_content.getText().toString();
			cliv_modify_nickName.setHintText(contentString);
			break;
		case R.id.cliv_modify_sex:
			if (rb_dialog_male.isChecked()) {
				contentString = "男";
			} else {
				contentString = "女";
			}
			cliv_modify_sex.setHintText(contentString);
			break;
		case R.id.cliv_modify_email:
			contentString = et_dialog_content.getText().toString();
			cliv_modify_email.setHintText(contentString);
			break;
		default:
			break;
		}
	}

	private void saveAndUploadData() {
		uploadinfo();
	}

	/**
	 * 上传资料
	 */
	private void uploadinfo() {
		// These hints hold either the stored values or unsaved edits from the dialog.
		String nickName = cliv_modify_nickName.getHintText();
		String sex = cliv_modify_sex.getHintText();
		String email = cliv_modify_email.getHintText();
		String userId = SPUtils.getString(UIUtils.getContext(), "user_id", "");
		// Without a stored user id nothing is sent; the progress dialog is hidden and the user is
		// asked whether they are logged in.
		if (!TextUtils.isEmpty(userId)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", userId);
			params.put("email", email);
			params.put("nickName", nickName);
			params.put("sex", sex);
			NetUtils.updateUserInfo(new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					UIUtils.hideProgressDialog();
					ToastUtils.showSafeToast(mActivity, e.toString());
				}

				@Override
				public void onResponse(String response) {
					try {
						String data = "";
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("data")) {
							data = jsonObject.getString("data");
						}
						// Local SharedPreferences are updated only on success true; the progress
						// dialog stays up while uploadPic continues the chain.
						if (jsonObject.has("success")) {
							boolean isSuccess = jsonObject
									.getBoolean("success");
							if (isSuccess) {
								String userNickName = cliv_modify_nickName
										.getHintText();
								String userSex = cliv_modify_sex.getHintText();
								String userEmail = cliv_modify_email
										.getHintText();
								SPUtils.saveString(UIUtils.getContext(),
										Constant.USER_SEX, userSex);
								SPUtils.saveString(UIUtils.getContext(),
										Constant.USER_EMAIL, userEmail);
								SPUtils.saveString(UIUtils.getContext(),
										Constant.USER_NICKNAME, userNickName);
								uploadPic();
							} else {
								UIUtils.hideProgressDialog();
								// The server's message is preferred; for example, a response with
								// success false and data "邮箱已存在" shows that text instead of
								// "更新失败".
								if (!TextUtils.isEmpty(data)) {
									ToastUtils.showSafeToast(mActivity, data);
								} else {
									ToastUtils.showSafeToast(mActivity, "更新失败");
								}
							}
						} else {
							UIUtils.hideProgressDialog();
							ToastUtils.showSafeToast(mActivity, "更新失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.hideProgressDialog();
						ToastUtils.showSafeToast(mActivity, "更新失败");
					}
				}
			}, params);
		} else {
			UIUtils.hideProgressDialog();
			ToastUtils.showSafeToast(mActivity, "用户登录了吗？");
		}
	}

	/**
	 * dialog消失
	 */
	private void dialogDimiss() {
		// Hiding both inputs ensures the next field opened shows only its own widget.
		alertDialog.dismiss();
		et_dialog_content.setVisibility(View.GONE);
		rg_dialog_sex.setVisibility(View.GONE);
		// Resetting to -1 makes a stray later confirm a no-op in saveEdit.
		clickID = -1;
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes before any activity starts, whichever button was clicked.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves the full image to the external root under IMAGE_FILE_NAME,
				// which the REQUESTCODE_TAKE branch reads back.
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));

				startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:

				// The gallery returns the chosen image's content URI in the result intent's data,
				// which onActivityResult hands to startPhotoZoom.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery
						.setDataAndType(
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
				break;
			default:
				break;
			}

		}

	};

}
