/*
 * Shows an article page in a WebView and, for pages opened with a nonzero pageDetailType, adds a
 * comment bar and a menu button for liking, collecting and deleting. initData reads the stored
 * login state and the Intent extras, picks which bars to show and loads the page. A WebViewClient
 * records load errors in isNetErr. onClick handles every clickable view, including the popup items
 * that showPopbWindow wires to this same listener. User actions become a numeric code for
 * sendCommand, which posts to the server and passes the reply to processData.
 */
package com.rallemex.miwawa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.miwawa.base.BaseActivity;
import com.rallemex.miwawa.utils.ParseJsonUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves the title bar, the send button and the popup menu items, and onClick
 * tells them apart by view id.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	// 标题
	private String strTitle = "资讯详情";
	/* 网页加载地址 */
	private String strUrl = "";
	// articleID
	private String articleId = "";
	// pageDetailType 0:底部没有评论;1:底部有评论
	private int pageDetailType = 0;
	// 当前请求地址
	private String curPostUrl;
	// 评论栏
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment;
	// 评论框
	@ViewInject(R.id.et_comment)
	private EditText et_comment;
	// 发送
	@ViewInject(R.id.tv_send)
	private TextView tv_send;
	// 加载网页动画
	@ViewInject(R.id.pb_loading)
	private ProgressBar pbLoading;
	// 网页显示
	@ViewInject(R.id.wv_webview)
	private WebView mWebView;
	// userId
	private String user_id;
	// isNetErr
	private Boolean isNetErr;
	// isParent
	private Boolean isParent;
	// 弹出窗
	private PopupWindow mPopupWindow;
	// 是否登录
	private Boolean isLogin;

	@Override
	public View initView() {
		// The inflated layout is kept in rootView because findSubView injects the annotated fields
		// from that same view.
		rootView = UIUtils.inflate(R.layout.activity_news_detail);
		return rootView;
	}

	@Override
	public void findSubView() {
		// 注入所有控件
		ViewUtils.inject(this, rootView);
	}

	@Override
	public void initTitleView() {
		// This still shows the default title; initData later replaces it with the Intent extra.
		tv_title.setText(strTitle);
		/* 返回按钮添加 */
		iv_back_titlebar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		// 右侧按钮设置监听
		tv_menu.setOnClickListener(this);
		// 发送监听器
		tv_send.setOnClickListener(this);
		// 返回按钮设置侦听
		iv_back_titlebar.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// An empty stored user_id is treated as logged out, so a missing key gives isLogin false.
		user_id = SPUtils.getString(UIUtils.getContext(), "user_id",
				"");
		isParent = SPUtils.getBoolean(UIUtils.getContext(), "is_parent", false);
		isLogin = !TextUtils.isEmpty(user_id) ? true : false;
		Intent intent = getIntent();
		// An absent extra yields null, which replaces the default title.
		strTitle = intent.getStringExtra("strTitle");
		// articleID
		articleId = intent.getStringExtra("articleId");
		// pageType
		pageDetailType = intent.getIntExtra("pageDetailType", 0);
		// 得到加载的网页地址
		strUrl = intent.getStringExtra("strUrl");
		// 设置标题
		tv_title.setText(strTitle);
		// 网页类型处理
		if (pageDetailType == 0) {
			// With type 0, the comment bar and menu are gone, so the send and menu branches of
			// onClick cannot be reached.
			ll_comment.setVisibility(View.GONE);
			tv_menu.setVisibility(View.GONE);
		} else {
			ll_comment.setVisibility(View.VISIBLE);
			tv_menu.setVisibility(View.VISIBLE);
		}
		// This is reset before each load because onReceivedError only ever sets it to true;
		// running initData again is the only way to clear it.
		isNetErr = false;
		mWebView.loadUrl(strUrl);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 开始加载网页
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println("网页开始加载");
				// 显示进度条
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("网页跳转:" + url);
				// Every link is loaded inside this same WebView, and returning true tells the
				// WebView that the navigation has been handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("网页加载结束");
				// 隐藏进度条
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load blocks both sending comments and opening the menu until the page
				// is loaded again.
				isNetErr = true;
			}
		});
		// 网页加载状态改变
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.d("test", v.toString());
		switch (v.getId()) {
		case R.id.tv_send:
			// The checks run in order: page error first, then login, then non-blank text. For
			// example, a logged-out user with a failed page sees only the load-failure message.
			if (isNetErr) {
				Toast.makeText(mActivity, "网页加载失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!isLogin) {
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (TextUtils.isEmpty(et_comment.getText().toString()
							.trim())) {
						Toast.makeText(mActivity, "内容不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						// sendCommand copies the comment text into the request parameters before
						// it returns, so clearing the box afterwards does not empty the posted
						// content.
						sendCommand(4);
						et_comment.setText("");
					}
				}
			}

			break;
		case R.id.tv_menu:
			if (isNetErr) {
				Toast.makeText(mActivity, "网页加载失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!isLogin) {
					Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 显示POP
					showPopbWindow();
				}
			}

			break;
		case R.id.iv_back_titlebar:
			finish();
			break;
		// The delete, like, collect and cancel ids exist only in the popup layout, so these cases
		// run only after showPopbWindow has created mPopupWindow.
		case R.id.tv_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("删除帖子不可恢复,是否继续?");
			// 确定按钮处理
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete request is sent only after the user confirms; either button
					// closes the menu popup.
					sendCommand(3);
					mPopupWindow.dismiss();
				}
			};
			// 取消按钮
			DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPopupWindow.dismiss();
				}
			};
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", listener2);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.tv_like:
			// The success message appears at once, before any reply, because processData takes no
			// action for codes 1 and 2.
			sendCommand(1);
			Toast.makeText(mActivity, "点赞成功！", Toast.LENGTH_SHORT).show();
			mPopupWindow.dismiss();
			break;
		case R.id.tv_collect:
			sendCommand(2);
			Toast.makeText(mActivity, "收藏成功！", Toast.LENGTH_SHORT).show();
			mPopupWindow.dismiss();
			break;
		case R.id.tv_cancel:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	// 命令分支 1:点赞 2:收藏 3:删除 4:评论
	private void sendCommand(final int postType) {
		// Each code selects a URL and the form fields: 1 is like, 2 is collect, 3 is delete, and 4
		// is comment. Delete sends only the article id, while the others also send the user id.
		HttpUtils myHttp = new HttpUtils();
		RequestParams params = new RequestParams();
		switch (postType) {
		case 2:
			curPostUrl = UrlConstant.COLLECTHISTORY_URL;
			params.addBodyParameter("entityClass",
					"com.app.miwawa.api.app.entity.mycenter.historys.CollectHistory");
			params.addBodyParameter("bean[articleId]", articleId);
			params.addBodyParameter("bean[userId]", user_id);
			break;
		case 1:
			curPostUrl = UrlConstant.THUMBHISTORY_URL;
			params.addBodyParameter("entityClass",
					"com.app.miwawa.api.app.entity.mycenter.historys.ThumbHistory");
			params.addBodyParameter("bean[articleId]", articleId);
			params.addBodyParameter("bean[userId]", user_id);
			break;
		case 3:
			curPostUrl = UrlConstant.REMOVE_NEWS_URL;
			params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.Article");
			params.addBodyParameter("bean[id]", articleId);
			break;
		case 4:
			curPostUrl = UrlConstant.COMMENTHISTORY_URL;
			params.addBodyParameter("entityClass",
					"com.app.miwawa.api.app.entity.mycenter.historys.CommentHistory");
			params.addBodyParameter("bean[articleId]", articleId);
			params.addBodyParameter("bean[userId]", user_id);
			params.addBodyParameter("bean[content]", et_comment.getText()
					.toString());
			break;
		default:
			break;
		}
		// The same progress bar is used for page loading, and both request callbacks hide it
		// again.
		pbLoading.setVisibility(View.VISIBLE);
		// 发送请求
		myHttp.send(HttpRequest.HttpMethod.POST, curPostUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("test", "加载结束-失败" + error.toString());
						pbLoading.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("test", "加载结束-成功" + response.result);
						pbLoading.setVisibility(View.GONE);
						try {
							// A reply that checkJson rejects, or that throws while being checked,
							// ends handling here, so processData never sees it.
							if (!ParseJsonUtils
									.checkJson(mActivity, response.result))
								return;
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						// After a delete reply passes the check, the screen is closed on the UI
						// thread.
						if (postType == 3) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
						processData(postType, response.result);
					}
				});
	}

	// 处理ＪＳＯＮ
	private void processData(final int postType, String result) {
		// state starts as false, so a reply that cannot be parsed or lacks a boolean "success"
		// triggers no follow-up.
		Boolean state = false;
		try {
			JSONObject jsonParse = new JSONObject(result);
			state = jsonParse.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (postType) {
		case 2:
			if (state) {
				;
			}
			break;
		case 1:
			if (state) {
				;
			}
			break;
		case 3:
			if (state) {
				Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case 4:
			if (state) {
				Toast.makeText(mActivity, "点评成功！", Toast.LENGTH_SHORT).show();
				// After a successful comment, initData reloads the page, so the new comment can
				// show in it, and also clears isNetErr.
				initData();
			}
			break;
		default:
			break;
		}
	}

	// 弹出POP
	private void showPopbWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = UIUtils.inflate(R.layout.view_popup_menu_more);
		// 删除帖子
		TextView tv_delete = (TextView) contentView
				.findViewById(R.id.tv_delete);
		// 家长用户隐藏删除
		if (isParent)
			tv_delete.setHeight(0);
		// 点赞
		TextView tv_like = (TextView) contentView.findViewById(R.id.tv_like);

		// 收藏
		TextView tv_collect = (TextView) contentView
				.findViewById(R.id.tv_collect);

		// 取消
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

		// All items route back to onClick, which dismisses mPopupWindow after handling them.
		tv_delete.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// 创建一个PopupWindow
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setContentView(contentView);
		// This sets a fully transparent background, so only the inflated layout is visible.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key events, so the back key closes it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		// measure(0, 0) uses UNSPECIFIED specs, which give the content's natural height.
		// showAsDropDown normally places the popup below the anchor, and the negative offset lifts
		// it by its own height. For example, a 300 px popup gets a y offset of -300, so its bottom
		// lines up with the bottom of the comment box.
		contentView.measure(0, 0);
		mPopupWindow.showAsDropDown(et_comment, 0, -contentView.getMeasuredHeight());
	}
}
