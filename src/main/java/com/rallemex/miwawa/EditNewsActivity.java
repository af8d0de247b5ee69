/*
 * Lets a signed-in user write a post with a title, a body and an optional picture, then publishes
 * it in two network steps. A click on the add-picture view either opens a popup to choose camera
 * or gallery, or clears the current picture; isHasPic tracks which of the two applies. The picker
 * result comes back through onActivityResult, which decodes the image, saves a copy through
 * FileUtil and keeps that copy's path in urlpath. Publishing first posts the text with xUtils
 * HttpUtils. Only when that reply reports success with an article id, and a picture is present,
 * does processData start a multipart upload through OkHttpClientManager that carries the new id
 * and closes the screen on success.
 */
package com.rallemex.miwawa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallemex.miwawa.base.BaseActivity;
import com.rallemex.miwawa.utils.FileUtil;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.ParseJsonUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.SelectPicPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNewsActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.iv_addpic)
	private ImageView iv_addpic;
	@ViewInject(R.id.iv_delpic)
	private ImageView iv_delpic;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.pb_loading)
	private ProgressBar pbLoading;

	/**
	 * Text for the title bar; initData replaces it with the "strTitle" intent extra, which is null
	 * when the extra is absent.
	 */
	private String strTitle = "教师发帖";
	/**
	 * Chooses the article type label sent in sendCommand: 1 (also the default when the extra is
	 * missing) picks the first label, and any other value picks the second.
	 */
	private int pageItemType = 1;

	/**
	 * Login state read from preferences in initData; an empty or absent user_id counts as logged
	 * out, which blocks publishing.
	 */
	private String user_id;
	private Boolean isLogin;
	private Boolean isParent;

	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记

	/**
	 * Timestamped name fixed once when the activity object is built. The camera writes to this
	 * name on external storage and setPicToView saves its decoded copy under it, so both steps
	 * rely on the same value.
	 */
	private String IMAGE_FILE_NAME = getPhotoFileName();
	/**
	 * Path returned by FileUtil.saveFile for the chosen picture; uploadPic decodes from it, so
	 * setPicToView must have set it before the upload step runs.
	 */
	private String urlpath; // 图片本地路径
	private Uri uritempFile;
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/**
	 * True while a picture is shown; it makes the add-picture click clear the picture instead of
	 * opening the picker, and it gates the upload after the text is published.
	 */
	private boolean isHasPic = false;

	private SelectPicPopupWindow menuWindow;
	private AlertDialog alertDialog;
	private String curPostUrl;

	/**
	 * Server id of the article the text request created; set only from a successful reply and sent
	 * as recordId with the picture upload.
	 */
	private String articleId;

	@Override
	public View initView() {
		rootView = UIUtils.inflate(R.layout.activity_edit_news);
		return rootView;
	}

	@Override
	public void findSubView() {
		// Binds the @ViewInject fields from rootView, so it must run after initView has inflated
		// the layout and before any of those fields is touched.
		ViewUtils.inject(this, rootView);
	}

	@Override
	public void initTitleView() {
		tv_title.setText(strTitle);
		tv_menu.setText("发布");
		tv_menu.setVisibility(View.VISIBLE);
		iv_back_titlebar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		tv_menu.setOnClickListener(this);
		iv_addpic.setOnClickListener(this);
		iv_back_titlebar.setOnClickListener(this);
	}

	@Override
	public void initData() {
		user_id = SPUtils.getString(UIUtils.getContext(), "user_id",
				"");
		isParent = SPUtils.getBoolean(UIUtils.getContext(),
				"is_parent", false);
		isLogin = !TextUtils.isEmpty(user_id);

		// Starts hidden because no picture has been chosen yet.
		iv_delpic.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		strTitle = intent.getStringExtra("strTitle");
		pageItemType = intent.getIntExtra("pageItemType", 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addpic:
			// The same view toggles: with no picture it opens the picker, and with one it restores
			// the placeholder and clears the flag. urlpath is left as it was, but the upload
			// ignores it once isHasPic is false.
			if (!isHasPic) {
				Toast.makeText(mActivity, "添加图片", Toast.LENGTH_SHORT).show();
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(UIUtils.getContext(),
						itemsOnClick);
				// 显示窗口 ,设置layout在PopupWindow中显示的位置
				menuWindow.showAtLocation(EditNewsActivity.this.iv_addpic,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置弹出的位置。
			} else {
				Toast.makeText(mActivity, "删除图片", Toast.LENGTH_SHORT).show();
				iv_addpic.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_addpic.setImageResource(R.drawable.add_pic);
				iv_delpic.setVisibility(View.INVISIBLE);
				isHasPic = false;
			}
			break;
		case R.id.tv_menu:

			// Checks run in order: login, then a non-blank title, then a non-blank body, both
			// trimmed. Only when all pass does the confirm dialog appear, and its positive button
			// starts the text post.
			if (isLogin) {
				if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
					Toast.makeText(mActivity, "标题不能为空！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(et_content.getText().toString()
						.trim())) {
					Toast.makeText(mActivity, "内容不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 创建对话框，询问是否确定发帖？
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您确定要发布吗?");
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand(1);
						}
					};
					builder.setPositiveButton("确定", listener);
					builder.setNegativeButton("取消", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} else {
				Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_back_titlebar:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first, so the popup is gone whichever option was tapped.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				// 启动相机程序
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				// The camera stores the full photo at the EXTRA_OUTPUT path built from
				// IMAGE_FILE_NAME, which is why onActivityResult rebuilds that same path instead
				// of reading returned data.
				startActivityForResult(intentFromCapture,
						REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				Intent intentFromGallery = new Intent(
						Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				// The gallery reply carries the chosen image as its data Uri.
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads the success flag and, on success, data.id into articleId; a parse failure before the
	 * flag is read leaves bool false, so neither toast nor follow-up happens. For postType 1, a
	 * reply {success:true,data:{id:"42"}} with a picture chains to sendCommand(2), which uploads
	 * with recordId 42. The same reply with no picture ends after the toast.
	 */
	private void processData(int postType, String result) {
		// 提示发布成功
		Boolean bool = false;
		try {
			JSONObject jsonObj = new JSONObject(result);
			bool = jsonObj.getBoolean("success");
			if (bool) {
				articleId = jsonObj.getJSONObject("data").getString("id");
			}
			Log.d("test", "articleId " + articleId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		switch (postType) {
		case 1:
			if (bool) {
				Toast.makeText(mActivity, "文字发布成功！", Toast.LENGTH_SHORT).show();
				if (!TextUtils.isEmpty(articleId) && isHasPic) {
					sendCommand(2);
				}
			}
			break;

		case 2:
			if (bool) {
				Toast.makeText(mActivity, "图片发布成功！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		// The quotes make PNG literal text, so the name is PNG_ followed by the date and time to
		// the second, plus .png; two calls within one second give the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'PNG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * postType 1 posts the text as form fields, with shopId fixed at 1 and the stored user id as
	 * author. postType 2 hands over to uploadPic, which needs articleId and urlpath already set.
	 */
	private void sendCommand(int postType) {

		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		// 此处固定好shopid为1
		switch (postType) {
		case 1:
			// 发布文字
			curPostUrl = UrlConstant.EDIT_NEWS_URL;
			params.addBodyParameter("entityClass",
					"com.app.miwawa.api.app.entity.Article");
			params.addBodyParameter("bean[shopId]", "1");
			params.addBodyParameter("bean[title]", et_title.getText()
					.toString());
			params.addBodyParameter("bean[content]", et_content.getText()
					.toString());
			String type = pageItemType == 1 ? "育儿宝典" : "热门活动";
			params.addBodyParameter("bean[articleType]", type);
			params.addBodyParameter("bean[authorId]", user_id);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					curPostUrl,
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("test", "加载结束-失败" + error.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("test", "加载结束-成功" + responseInfo.result);
							try {
								// A false from checkJson stops here; if checkJson throws instead,
								// control still reaches processData, which parses the reply again
								// on its own.
								if (!ParseJsonUtils.checkJson(mActivity, responseInfo.result)) {
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// postType is captured from the enclosing call, so the reply is routed
							// to the branch that matches the request sent.
							processData(postType, responseInfo.result);
						}
						
					});
			break;
		case 2:
			// 发布图片
			curPostUrl = UrlConstant.PIC_UPLOAD;
			uploadPic();
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the saved picture again at a quarter of its width and height (inSampleSize 4, about
	 * 1/16 of the pixels), stores it through FileUtil as upload.jpg, and sends it as the multipart
	 * field "file". On success, finish is posted with runOnUiThread so it runs on the UI thread;
	 * an error only shows a toast.
	 */
	private void uploadPic() {

		// 用于获取Bitmap对象，采样的大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 值越大，获得的缩略图越小。
		opts.inSampleSize = 4;
		// 加载本地路径的图片，并获取其Bitmap
		Bitmap bitmap = BitmapFactory.decodeFile(urlpath, opts);
		String savedPath = FileUtil.saveFile(UIUtils.getContext(),
				"upload.jpg", bitmap);

		File file = new File(savedPath);
		String fileKey = "file";

		SPUtils.getString(UIUtils.getContext(), "user_id", "");
		// recordId ties the uploaded file to the article created by the text request.
		OkHttpClientManager.Param[] params = {
				new OkHttpClientManager.Param("recordId", articleId),
				new OkHttpClientManager.Param("group", "article"),
				new OkHttpClientManager.Param("mode", "file"),
				new OkHttpClientManager.Param("type", "image")
		};
		try {
			OkHttpClientManager
					.postAsyn(
							UrlConstant.PIC_UPLOAD,
							new OkHttpClientManager.ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									ToastUtils.showSafeToast(mActivity,
											e.toString());
								}

								@Override
								public void onResponse(String response) {
									Log.d("test", "加载结束-成功" + response);
									try {
										if (!ParseJsonUtils.checkJson(mActivity,
												response)) {
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A checkJson exception here returns without closing the
										// screen.
										return;
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});
								}
							}, file, fileKey, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 处理相册选图或相机拍照的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery pick has no data, so data.getData() throws NullPointerException, and
		// that catch treats it as a cancel. The camera returns no image data, so after RESULT_OK
		// is confirmed the photo is read back from the EXTRA_OUTPUT file.
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}
			break;
		case REQUESTCODE_TAKE:// 调用相机拍照
			if (resultCode != RESULT_OK) {
				break;// 用户取消拍照
			}
			File temp = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the Uri and shows the image at once; no cropping step takes place here.
	 */
	public void startPhotoZoom(Uri uri) {

		uritempFile = uri; // 保存图片原路径

		// 将图片本地展示
		setPicToView();
	}

	/*
	 * 读取选中的图片，保存到本地并显示在ImageView上
	 */
	private void setPicToView() {
		// Decodes the full image through the content resolver; if opening or decoding fails, photo
		// stays null and the method returns, leaving the earlier state unchanged. Otherwise the
		// bitmap is saved under IMAGE_FILE_NAME, so uploadPic can later read it through urlpath,
		// and the view switches to picture mode.
		Bitmap photo = null;
		try {
			InputStream in = UIUtils
					.getContext().getContentResolver()
					.openInputStream(uritempFile);
			photo = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo == null) {
			return;// 图片读取失败
		}

		Drawable drawable = new BitmapDrawable(null, photo);
		// 本地上传路径
		urlpath = FileUtil.saveFile(UIUtils.getContext(),
				IMAGE_FILE_NAME, photo);
		iv_addpic.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_addpic.setImageDrawable(drawable);
		iv_delpic.setVisibility(View.VISIBLE);
		isHasPic = true;
	}

}
