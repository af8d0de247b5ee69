/*
 * Shows the profile tab: a stored user_id decides whether the logged-in layout or the login prompt
 * is visible, and the logged-in layout is filled from SharedPreferences values. Every tap goes
 * through onClick, and results come back through onActivityResult. A head picture comes from the
 * camera or the gallery, goes through a crop intent, and is then saved, recorded in preferences
 * and uploaded. Shop selection fetches a list and shows a single-choice dialog, and the choice is
 * saved only after the update request reports success. The version check fetches JSON, compares
 * version codes, and downloads an APK that must pass a package-name and signature check before the
 * installer opens.
 */
package com.rallemex.miwawa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallemex.miwawa.LoginActivity;
import com.rallemex.miwawa.ModifyInfoActivity;
import com.rallemex.miwawa.MyTraceActivity;
import com.rallemex.miwawa.R;
import com.rallemex.miwawa.base.BaseFragment;
import com.rallemex.miwawa.bean.AgencyInfoBean;
import com.rallemex.miwawa.manager.ThreadManager;
import com.rallemex.miwawa.utils.AppUtils;
import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.FileUtil;
import com.rallemex.miwawa.utils.GsonTools;
import com.rallemex.miwawa.utils.LogUtils;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.PackageInfoUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.CircleImg;
import com.rallemex.miwawa.view.CommonListItemView;
import com.rallemex.miwawa.view.SelectPicPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * All request codes share one switch in onActivityResult, so each value must stay distinct
	 * from the others.
	 */
	private static final int USER_LOGIN_REQUEST = 3;
	private static final int MODIFY_UER_INFO = 4;
	/* 用来标识请求照相功能的activity */
	private static final int REQUESTCODE_TAKE = 1;
	/* 用来标识请求gallery的activity */
	private static final int REQUESTCODE_PICK = 0;
	/* 截取照片的activity */
	private static final int REQUESTCODE_CUTTING = 2;
	/**
	 * Set by startPhotoZoom as the crop output target, and read back by setPicToView, which
	 * decodes the cropped image from this URI rather than from the result Intent.
	 */
	private Uri uritempFile;
	/**
	 * Local path of the saved head picture. uploadPic reads it, so it must be assigned before any
	 * upload starts.
	 */
	private String urlpath;
	/**
	 * Read from preferences in initView, where an empty value means logged out. The shop confirm
	 * button reads it again before sending the update.
	 */
	private String user_id;

	private AlertDialog alertDialog;
	private String shopNameDefault;
	/**
	 * Holds one name per row of the last shop list, in the same order, so an index into it also
	 * indexes those rows.
	 */
	private String[] shopNames;
	/**
	 * Index of the confirmed shop. The update callback uses it to read the name it saves.
	 */
	private int currentIndex = 0;
	/**
	 * Choice pending in the open dialog. It is copied into currentIndex only when the user
	 * confirms.
	 */
	private int tempIndex = 0;
	private ThreadManager threadManager;

	private ThreadManager.ThreadPoolProxy threadPoolProxy;
	private View myLayout;
	private View myLayout_login_not;
	private Button btn_login_fragment;
	private CircleImg iv_my_user_pic;
	private TextView tv_my_usercategory;
	private Button btn_my_editinfo;
	private CommonListItemView cliv_my_readrecent;
	private CommonListItemView cliv_my_reply;
	private CommonListItemView cliv_my_collection;
	private CommonListItemView cliv_my_shop_select;
	private CommonListItemView cliv_my_cache_clean;
	private CommonListItemView cliv_my_version;
	private CommonListItemView cliv_my_logout;
	private LinearLayout ll_my_readrecent;
	private LinearLayout ll_my_reply;
	private LinearLayout ll_my_collection;
	private LinearLayout ll_my_shop_select;
	private LinearLayout ll_my_cache_clean;
	private LinearLayout ll_my_version;
	private LinearLayout ll_my_logout;
	private TextView mVersion;
	private TextView mAppName;
	private AlertDialog mDialog;
	private String mDownloadurl;
	private String mDesc;
	private SelectPicPopupWindow menuWindow;

	private String resultStr = "";
	/**
	 * Assigned only in showDefaultData, from the "is_parent" preference, which defaults to false.
	 */
	private Boolean isParent;
	/**
	 * Inflates the layout and shows exactly one of the two top-level layouts, based on user_id.
	 * findId must run after inflation, because every lookup goes through rootView.
	 */
	@Override
	public View initView() {
		threadPoolProxy = ThreadManager.getInstance();
		user_id = SPUtils.getString(UIUtils.getContext(), "user_id", "");
		rootView = View.inflate(UIUtils.getContext(), R.layout.fragment_mine,
				null);
		/*********************************************************/
		myLayout = rootView.findViewById(R.id.myLayout);
		myLayout_login_not = rootView.findViewById(R.id.myLayout_login_not);
		// An empty or missing user_id shows the login prompt and hides the profile.
		if (TextUtils.isEmpty(user_id)) {
			myLayout_login_not.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);
		}else {
			myLayout_login_not.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);
		}
		
		findId();
		/*********************************************************/
		return rootView;
	}

	/**
	 * Looks up every view, wires the listeners, and fills in data only when a user_id is present,
	 * so a logged-out screen never reads profile preferences.
	 */
	private void findId() {
		btn_login_fragment = (Button) rootView.findViewById(R.id.btn_login_fragment);
		iv_my_user_pic = (CircleImg) rootView.findViewById(R.id.iv_my_user_pic);
		tv_my_usercategory = (TextView) rootView.findViewById(R.id.tv_my_usercategory);
		btn_my_editinfo = (Button) rootView.findViewById(R.id.btn_my_editinfo);
		
		cliv_my_readrecent = (CommonListItemView) rootView.findViewById(R.id.cliv_my_readrecent);
		cliv_my_reply = (CommonListItemView) rootView.findViewById(R.id.cliv_my_reply);
		cliv_my_collection = (CommonListItemView) rootView.findViewById(R.id.cliv_my_collection);
		cliv_my_shop_select = (CommonListItemView) rootView.findViewById(R.id.cliv_my_shop_select);
		cliv_my_cache_clean = (CommonListItemView) rootView.findViewById(R.id.cliv_my_cache_clean);
		cliv_my_version = (CommonListItemView) rootView.findViewById(R.id.cliv_my_version);
		cliv_my_logout = (CommonListItemView) rootView.findViewById(R.id.cliv_my_logout);
		
		initMyListener();
		
		if (!TextUtils.isEmpty(user_id)) {
			showDefaultData();
		}
		
		

	}


	/**
	 * Refills the logged-in views from preferences. It runs at start-up, after a login result of
	 * 100, and after the edit screen returns 0. Parents get a clickable picture and an edit
	 * button; everyone else gets the default picture with picture clicks disabled.
	 */
	private void showDefaultData() {
		isParent = SPUtils.getBoolean(UIUtils.getContext(), "is_parent", false);
		String versionName = PackageInfoUtils.getVersionName(UIUtils.getContext());
		cliv_my_version.setHintText("当前版本:"+versionName);
		if (isParent) {
			iv_my_user_pic.setEnabled(true);
			btn_my_editinfo.setVisibility(View.VISIBLE);
			String nickName = SPUtils.getString(UIUtils.getContext(), Constant.USER_NICKNAME, "");
			tv_my_usercategory.setText("家长   昵称:"+nickName);
			// 头像展示
			String userHeadPic = SPUtils.getString(UIUtils.getContext(), "user_head_pic_url", "");
			if (!TextUtils.isEmpty(userHeadPic)) {
				Bitmap bitmap = BitmapFactory.decodeFile(userHeadPic);
				if (bitmap==null) {
					iv_my_user_pic.setImageDrawable(null);
					iv_my_user_pic.setBackgroundResource(R.drawable.ic_head_default);
				}else {
					iv_my_user_pic.setImageBitmap(bitmap);
				}
				
			} else {
				String userPictureNet = SPUtils.getString(UIUtils.getContext(), Constant.USER_PICTURE_NET, "");
				
				if (!TextUtils.isEmpty(userPictureNet)) {
					// enqueue runs the request in the background, and onResponse is also called
					// off the UI thread, so the view update and the file save are posted through
					// runOnUiThread.
					OkHttpClient okHttpClient=new OkHttpClient();
					Request request=new Request.Builder().url(userPictureNet).build();
					Call call=okHttpClient.newCall(request);
					call.enqueue(new Callback() {
						
						@Override
						public void onResponse(Response response) throws IOException {
							InputStream is=response.body().byteStream();
							final Bitmap photo=BitmapFactory.decodeStream(is);
							response.body().close();
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									iv_my_user_pic.setImageBitmap(photo);
									// Saving the downloaded image and storing its path means the
									// next call to showDefaultData takes the local-file branch and
									// skips the network.
									urlpath = FileUtil.saveFile(UIUtils.getContext(), IMAGE_FILE_NAME, photo);
									SPUtils.saveString(UIUtils.getContext(), "user_head_pic_url", urlpath);
								}
							});
							
						}
						
						// A failed download leaves whatever picture is currently shown.
						@Override
						public void onFailure(Request request, IOException e) {
							
						}
					});
					
				}else {
					iv_my_user_pic.setImageDrawable(null);
					iv_my_user_pic.setBackgroundResource(R.drawable.ic_head_default);
				}
				
			}
		} else {
			iv_my_user_pic.setEnabled(false);
			iv_my_user_pic.setImageDrawable(null);
			iv_my_user_pic.setBackgroundResource(R.drawable.ic_head_default);
			btn_my_editinfo.setVisibility(View.GONE);
			tv_my_usercategory.setText("教师");
		}
		
		// The shop hint comes from the stored name alone; no request is made here.
		shopNameDefault = SPUtils.getString(UIUtils.getContext(), Constant.USER_SHOPNAME, "");
		if (TextUtils.isEmpty(shopNameDefault)) {
			cliv_my_shop_select.setHintText("当前未选择机构");
		}else {
			cliv_my_shop_select.setHintText("当前机构:"+shopNameDefault);
		}
		
		// If computing the size throws, the hint keeps its old text.
		try {
			long cacheSize = AppUtils.getTotalCacheSize(UIUtils.getContext());
			cliv_my_cache_clean.setHintText("当前缓存:"+Formatter.formatFileSize(UIUtils.getContext(), cacheSize));
			// The flag lets cleanCache show its dialog.
			cacheCanClean = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void findSubView() {

	}

	@Override
	public void initTitleView() {
		tv_title.setText("个人信息");
		tv_city.setVisibility(View.GONE);
		iv_arrow.setVisibility(View.GONE);
		iv_search.setVisibility(View.GONE);
		ib_menu.setVisibility(View.GONE);

	}

	/**
	 * All clickable views share this fragment as their listener, so a newly added clickable view
	 * also needs a case in onClick.
	 */
	public void initMyListener() {
		btn_login_fragment.setOnClickListener(this);
		iv_my_user_pic.setOnClickListener(this);
		tv_my_usercategory.setOnClickListener(this);
		btn_my_editinfo.setOnClickListener(this);
		cliv_my_readrecent.setOnClickListener(this);
		cliv_my_reply.setOnClickListener(this);
		cliv_my_collection.setOnClickListener(this);
		cliv_my_shop_select.setOnClickListener(this);
		cliv_my_cache_clean.setOnClickListener(this);
		cliv_my_version.setOnClickListener(this);
		cliv_my_logout.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; an id with no case does nothing.
		switch (v.getId()) {
			case R.id.iv_my_user_pic:// 用户头像
				// A new popup is built on every tap and anchored to the bottom of myLayout. Its
				// buttons are handled by itemsOnClick.
				menuWindow = new SelectPicPopupWindow(UIUtils.getContext(), itemsOnClick);
				menuWindow.showAtLocation((View) rootView.findViewById(R.id.myLayout), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.tv_my_usercategory:// 用户类别
				ToastUtils.showSafeToast(getActivity(), "用户类别");
				break;
			case R.id.btn_my_editinfo:// 编辑资料
				Intent intent=new Intent(UIUtils.getContext(), ModifyInfoActivity.class);
				startActivityForResult(intent, MODIFY_UER_INFO);
				break;
			case R.id.cliv_my_readrecent:// 最近阅读
				startMyTraceActivity(Constant.USER_TRACE_READRECENT);
				break;
			case R.id.cliv_my_reply:// 我的回复
				startMyTraceActivity(Constant.USER_TRACE_REPLY);
				break;
			case R.id.cliv_my_collection:// 我的收藏
				startMyTraceActivity(Constant.USER_TRACE_COLLECTION);
				break;
			case R.id.cliv_my_shop_select:// 机构选择
				// Only parents may pick a shop. The progress dialog shown here is hidden by either
				// callback in chooseShop.
				if (isParent) {
					UIUtils.showDialog(getActivity(), "正在加载...");
					chooseShop();
				}else {
					ToastUtils.showSafeToast(mActivity, "教师不能选择机构");
				}
				break;
			case R.id.cliv_my_cache_clean:// 清除缓存
				cleanCache();
				break;
			case R.id.cliv_my_version:// 版本更新
				// The progress dialog is hidden by both the failure and the success callback in
				// getNetVersionName.
				UIUtils.showDialog(getActivity(), "正在检查更新...");
				getNetVersionName();
				break;
			case R.id.cliv_my_logout:// 安全退出
				// Clears every stored preference and swaps the layouts. In-memory fields such as
				// user_id and isParent keep their values until showDefaultData or initView runs
				// again.
				SPUtils.clearSp(UIUtils.getContext());
				myLayout.setVisibility(View.GONE);
				myLayout_login_not.setVisibility(View.VISIBLE);
				break;
			case  R.id.btn_login_fragment:// 跳转到登录界面
				Intent intent1= new  Intent (getActivity(), LoginActivity. class);
				// The login screen's result is handled in onActivityResult, which acts only on
				// result code 100.
				startActivityForResult(intent1, USER_LOGIN_REQUEST);
				break;
		}
	}

	/**
	 * @说明 网络获取最新的版本的方法
	 */
	private void getNetVersionName() {
		// 使用Xutils框架请求版本信息
		HttpUtils httpUtils = new HttpUtils(1500);
		// Both callbacks hide the progress dialog. On failure the library's message is shown; on
		// success the raw body goes to processData.
		httpUtils.send(HttpRequest.HttpMethod.GET, UrlConstant.UPDATE_URL,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						UIUtils.hideProgressDialog();
						ToastUtils.showSafeToast(mActivity, msg);
					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("ResponseInfo<String> arg0:"+responseInfo.result);
						UIUtils.hideProgressDialog();
						processData(responseInfo.result);
					}

		});
	}

	/**
	 * Expects JSON with downloadurl, an int version and desc. A missing key throws JSONException,
	 * which is only printed, so no toast or dialog appears. Any difference from the installed code
	 * opens the update dialog: server 5 with installed 5 gives a toast, while server 4 or 6 gives
	 * the dialog.
	 */
	protected void processData(String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			mDownloadurl = jsonObject.getString("downloadurl");
			int  version = jsonObject.getInt("version");
			mDesc = jsonObject.getString("desc");
			// 获取版本号
			mVersionCode = PackageInfoUtils.getVersionCode(getActivity());
			// 进行版本号比较
			if (version == mVersionCode) {
				ToastUtils.showSafeToast(getActivity(), "已经是最新版");
			} else {
				showDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 弹出更新导航窗体
	private void showDialog() {
		// The message is the server's desc. mDialog is kept so the cancel button can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("提示");
		builder.setMessage(mDesc);

		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				// 下载apk
				downloadApk(mDownloadurl);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss();
			}
		});

		mDialog = builder.show();

	}

	
	/**
	 * Runs only when external storage reports mounted. The APK is downloaded to a fixed path, and
	 * that same path is then checked and handed to the installer.
	 */
	protected void downloadApk(String mDownloadurl2) {
		// 先判断目前的SD卡是否能用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			HttpUtils httpUtils = new HttpUtils();
			UIUtils.showDialog(mActivity, "正在下载...");
			httpUtils.download(mDownloadurl2, "/mnt/sdcard/temp.apk",
					new RequestCallBack<File>() {

						
						public void onFailure(HttpException error, String msg) {
							UIUtils.hideProgressDialog();

						}

						
						public void onSuccess(ResponseInfo<File> responseInfo) {
							
							UIUtils.hideProgressDialog();
							System.out.println("下载成功");
							// Stops before the installer when the downloaded package's name or
							// signatures differ from the installed app's.
							if (!isSignedLikeThisApp("/mnt/sdcard/temp.apk")) {
								ToastUtils.showSafeToast(mActivity, "安装包校验失败");
								return;
							}
							
							// 使用隐式意图,调用系统的安装器安装APK
							Intent intent = new Intent();
							// 指定意图的动作
							intent.setAction("android.intent.action.VIEW");
							// 设置分类为默认
							intent.addCategory("android.intent.category.DEFAULT");
							// 设置数据和type
							intent.setDataAndType(Uri.fromFile(new File(
									"/mnt/sdcard/temp.apk")),
									"application/vnd.android.package-archive");
							startActivityForResult(intent, 0);
						}
					});
		}else {
			ToastUtils.showSafeToast(mActivity, "请挂载sd卡");
		}

	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or the installed
	 * package cannot be found. Otherwise the package names must match and the two signature arrays
	 * must be equal element by element, in the same order and of the same length.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = UIUtils.getContext().getPackageManager();
		String packageName = UIUtils.getContext().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * MyTraceActivity receives the flag under the "user_trace" extra and decides which list to
	 * show.
	 */
	private void startMyTraceActivity(int traceFlag) {
		Intent intent=new Intent(UIUtils.getContext(), MyTraceActivity.class);
		intent.putExtra("user_trace", traceFlag);
		startActivity(intent);
	}
	

	/**
	 * Routes each returning screen by request code. The three picture codes chain into one
	 * another: pick or take leads to crop, and crop leads to save and upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	      case REQUESTCODE_PICK:// 直接从相册获取
	    	  // A cancelled pick returns null data. The resulting NullPointerException is caught,
	    	  // so no crop starts.
	    	  try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
	        break;
	      case REQUESTCODE_TAKE:// 调用相机拍照
	    	  if (resultCode != Activity.RESULT_OK) {// 取消拍照时没有图片
	    		  break;
	    	  }
	    	  // The camera was told to write to this same external-storage file in itemsOnClick,
	    	  // so the photo is read back from that path.
	    	  File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
	    	  startPhotoZoom(Uri.fromFile(temp));
	        break;
	      case REQUESTCODE_CUTTING:// 取回裁剪过后的图片信息
		       // A cancelled crop returns null data, and nothing is saved or uploaded.
		       if (data != null) {
		        setPicToView(data);
		       }
	        break;
	      case USER_LOGIN_REQUEST:// 登录返回
	    	  // Only result code 100 counts as a login; any other code leaves the login prompt
	    	  // showing.
	    	  if (resultCode==100) {//结果码等于100才用
		    	  myLayout_login_not.setVisibility(View.GONE);
		    	  myLayout.setVisibility(View.VISIBLE);
		    	  showDefaultData();
				}
		  break;
	      case MODIFY_UER_INFO:
	    	  // 0 is the value of Activity.RESULT_CANCELED, and the profile is refreshed in that
	    	  // case.
	    	  if (resultCode==0) {
				showDefaultData();
			}
	      default:
	        break;
	    }
	  }

	// 以下是返回用户指定头像的代码部分，有两种方法：
	// 1、直接从相册获取
	// 2、用户new出一张
	/**
	* 裁剪图片方法实现
	* @param uri
	*/
	public void startPhotoZoom(Uri uri) {
	    // Asks for a square 1:1 crop scaled to 300 by 300 and written as JPEG to uritempFile. That
	    // file has the same name as the camera output, so a camera photo is overwritten by its own
	    // crop.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    // crop为true是设置在开启的intent中设置显示的view可以剪裁
	    intent.putExtra("crop", "true");
	
	    // aspectX aspectY 是裁剪框宽高的比例
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	
	    // outputX outputY 是裁剪后生成图片的宽高
	    intent.putExtra("outputX", 300);
	    intent.putExtra("outputY", 300);
	    uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + IMAGE_FILE_NAME);
	    intent.putExtra("output", uritempFile);
	
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
	    // Proceeds only when the crop result carries extras. The bitmap itself is decoded from
	    // uritempFile.
	    Bundle extras = picdata.getExtras();
	    if (extras != null) {
	      // 取得SDCard图片路径做显示
	      Bitmap photo = null;
		try {
			InputStream in = UIUtils.getContext().getContentResolver().openInputStream(uritempFile);
			photo = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 此处注意，获取图片是从sd卡中，而不是直接把图片加载进内存！
	      Drawable drawable = new BitmapDrawable(null, photo);
	      // The path is saved and stored before uploadPic runs, because the upload builds its File
	      // from urlpath.
	      urlpath = FileUtil.saveFile(UIUtils.getContext(), IMAGE_FILE_NAME, photo);
	      SPUtils.saveString(UIUtils.getContext(), "user_head_pic_url", urlpath);
	      iv_my_user_pic.setImageDrawable(drawable);
	      // 将图片上传到服务器
	      uploadPic();
	    }
	}
	/**
	 * Posts the saved file under the form key "file", together with the user's id and fixed group,
	 * mode and type fields. On response, the "data" field is shown as a toast when present.
	 */
	private void uploadPic() {
		// 上传用户图片
		File file = new File(urlpath);

		String fileKey = "file";
		String user_id = SPUtils.getString(UIUtils.getContext(),
				"user_id", "");
		OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
				// 后台传一个用户名过去
				new OkHttpClientManager.Param("recordId", user_id),
				new OkHttpClientManager.Param("group", "member"),
				new OkHttpClientManager.Param("mode", "file"),
				new OkHttpClientManager.Param("type", "image"),
	
		};
		try {
			OkHttpClientManager.postAsyn(UrlConstant.PIC_UPLOAD, new OkHttpClientManager.ResultCallback<String>() {
	
				@Override
				public void onError(Request request, Exception e) {
					ToastUtils.showSafeToast(getActivity(), e.toString());
				}
	
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(
								response);
						if (jsonObject.has("data")) {
							String data = jsonObject.getString("data");
							ToastUtils.showSafeToast(getActivity(), data);
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, file, fileKey,params);
		} catch (IOException e) {
	
			e.printStackTrace();
		}
	}
	  /**
	   * Filled by processData with the installed version code, just before the comparison.
	   */
	  private int mVersionCode;

	 
	  /**
	   * Shows the confirm dialog only while the flag is set and the measured size is at least 10
	   * bytes. If measuring throws, it falls through to the dialog anyway.
	   */
	  private void cleanCache() {
		if (!cacheCanClean) {
			ToastUtils.showSafeToast(getActivity(), "当前无缓存");
		}else {
			try {
				long cacheSize = AppUtils.getTotalCacheSize(UIUtils.getContext());
				if (cacheSize<10) {
					ToastUtils.showSafeToast(getActivity(), "当前无缓存");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			alertDialog = new AlertDialog.Builder(getActivity()).setTitle("确认清除当前缓存？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				
				public void onClick(DialogInterface dialog, int which) {
					// After clearing, the hint shows zero and the flag drops, so the next tap
					// shows the no-cache toast without measuring again.
					AppUtils.clearAllCache(UIUtils.getContext());
					ToastUtils.showSafeToast(getActivity(), "缓存已清理");
					cliv_my_cache_clean.setHintText("当前缓存:"+Formatter.formatFileSize(UIUtils.getContext(), 0));
					cacheCanClean = false;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}).show();
		}
		
	}
	 /**
	  * Starts true, so the first tap measures before deciding.
	  */
	 private boolean cacheCanClean = true;
	 // 为弹出窗口实现监听类
		private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
	 		// The popup is dismissed first. The camera writes its photo to the shared file name on
	 		// external storage, and the gallery returns a content URI in the result data.
	 		public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.takePhotoBtn:// 拍照
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					startActivityForResult(imageCaptureIntent, REQUESTCODE_TAKE);
					break;
				case R.id.pickPhotoBtn:// 从相册中选择
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUESTCODE_PICK);
					break;
				default:
					break;
				}
			}
	 		};
	 		/**
	 		 * One name is shared by the camera output, the crop output and the saved head file, so
	 		 * all three steps refer to the same file name.
	 		 */
	 		private static final String IMAGE_FILE_NAME = "miwawa_temphead.jpg";
			
			/**
			 * Requests the shop list by entity class. Both callbacks hide the progress dialog
			 * shown in onClick.
			 */
			private void chooseShop() {
				OkHttpClientManager.Param params = new OkHttpClientManager.Param("entityClass", "com.app.miwawa.api.app.entity.view.ShopView");
				OkHttpClientManager.postAsyn(UrlConstant.GET_USER_INFO, new OkHttpClientManager.ResultCallback<String>() {
					
					@Override
					public void onError(Request request, Exception e) {
						UIUtils.hideProgressDialog();
						ToastUtils.showSafeToast(mActivity, e.toString());
					}
		
					@Override
					public void onResponse(String response) {
						UIUtils.hideProgressDialog();
						parseData(response);
					}
				}, params);
		}

			/**
			 * On success, fills shopNames and preselects the row whose name equals the stored
			 * shop. With rows A, B, C and B stored, index 1 is preselected; if no name matches,
			 * currentIndex keeps its previous value, which is 0 at first.
			 */
			private void parseData(String response) {
				
				AgencyInfoBean shopInfoBean = GsonTools.changeGsonToBean(response, AgencyInfoBean.class);
	             boolean isSuccess = shopInfoBean.success;
	            if(isSuccess){
					// 机构列表
					final List<AgencyInfoBean.Data.Rows> rows = shopInfoBean.data.rows;
					shopNames = new String[rows.size()];
					shopNameDefault = SPUtils.getString(UIUtils.getContext(), Constant.USER_SHOPNAME, "");
					for (int i = 0; i < rows.size(); i++) {
						String shopName = rows.get(i).name;
						shopNames[i]=shopName;
						
						if (shopName.equals(shopNameDefault)) {
							currentIndex=i;
						}
					}				
					// Resetting the pending choice means pressing confirm without tapping a row
					// resends the current shop.
					tempIndex = currentIndex;// 未重新选择就确定时保持当前机构
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					/*机构列表选中项*/
					builder.setSingleChoiceItems(shopNames, currentIndex, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					               tempIndex = which;
					           }
					       });

					       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					              // The choice is committed before the request is sent, and the
					              // chosen row's id, name and dbname go into the update.
					              currentIndex = tempIndex;
					              AgencyInfoBean.Data.Rows row = rows.get(currentIndex);
					              Map<String, String> params = new HashMap<String,String>();
					      		user_id = SPUtils.getString(UIUtils.getContext(), "user_id", "");
					      		params.put("id", user_id);
					              params.put("shopId", row.id);
					              params.put("shopName", row.name);
					              params.put("dbname", row.dbname);
					              UIUtils.showDialog(mActivity, "正在更新...");
					              updateUserInfo(params);
					              
					          }
					       });
					       // Cancel closes the dialog and leaves currentIndex unchanged.
					       builder.setNegativeButton("取消", null);
					       builder.show();
					
					
				}else {
						ToastUtils.showSafeToast(getActivity(), shopInfoBean.data.toString());
				}
		        
			}
			/**
			 * On success, the hint and the stored shop name, id and dbname are updated. On
			 * failure, the server's data text is shown, or a generic message when that text is
			 * empty. A response without a "success" key shows nothing.
			 */
			private void updateUserInfo(Map<String, String> params) {
					
					OkHttpClientManager.postAsyn(UrlConstant.USER_INFO_UPDATE, new OkHttpClientManager.ResultCallback<String>() {
						
						@Override
						public void onError(Request request, Exception e) {
							UIUtils.hideProgressDialog();
							ToastUtils.showSafeToast(getActivity(), e.toString());
						}
			
						@Override
						public void onResponse(String response) {
							UIUtils.hideProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										response);
								String data = "";
								if (jsonObject.has("data")) {
									data = jsonObject.getString("data");
								}
								if (jsonObject.has("success")) {
									boolean isSuccess = jsonObject.getBoolean("success");
									if (isSuccess) {
										ToastUtils.showSafeToast(getActivity(), "更新成功");
										// The name comes from shopNames[currentIndex], so those
										// must still hold the confirmed choice when the response
										// arrives.
										cliv_my_shop_select.setHintText("当前机构:"+shopNames[currentIndex]);
										SPUtils.saveString(UIUtils.getContext(), Constant.USER_SHOPNAME, shopNames[currentIndex]);
										SPUtils.saveString(UIUtils.getContext(), Constant.USER_SHOP_ID, params.get("shopId"));
										SPUtils.saveString(UIUtils.getContext(), Constant.USER_DBNAME, params.get("dbname"));
									}else {
										if (!TextUtils.isEmpty(data)) {
											ToastUtils.showSafeToast(getActivity(), data);
										}else {
											ToastUtils.showSafeToast(getActivity(), "更新失败");
										}
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}, params);
				}
		
}
