/*
 * Shows the sign-in web page in a WebView for a logged-in parent, a teacher icon for other
 * logged-in users, and a login prompt when no user id is stored. initData reads the user from
 * SPUtils and picks one of these three layouts. It relies on findSubView having filled the view
 * fields first, and onActivityResult runs it again after a successful login. The title-bar back
 * arrow follows the WebView's history: page loads and link clicks show or hide it, and tapping it
 * goes back one page.
 */
package com.rallemex.miwawa.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallemex.miwawa.LoginActivity;
import com.rallemex.miwawa.R;
import com.rallemex.miwawa.base.BaseFragment;
import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.lidroid.xutils.view.annotation.ViewInject;

/*
 * 签到页面
 */
public class SignFragment extends BaseFragment implements View.OnClickListener {
    // loginAct请求码
    private static final int USER_LOGIN_REQUEST = 3;

    /**
     * Both injected fields are assigned again by findViewById in findSubView, so they end up
     * holding the views inside rootView.
     */
    @ViewInject(R.id.wv_webview)
    private WebView mWebView;
    @ViewInject(R.id.pb_loading)
    private ProgressBar pbLoading;
    private ImageView iv_jiaoshi;// 教师图标(教师登录时显示,不能看页面并且不能签到)
    private View myLayout_login_not;
    private Button btn_login_fragment;// 登录按钮

    private String strTitle = "家长签到";// 主页面标题
    private String user_id;
    private String dbname;
    /**
     * Boxed, but always filled by initData from SPUtils with a default of false before it is
     * unboxed below.
     */
    private Boolean isParent;
    private String mobile;

    @Override
    public View initView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_sign, null);
        // user_id and dbname are only set in initData, so this log shows null until that method
        // has run.
        Log.d("test", "访问网页：initView " + user_id + " - " + dbname);

        return rootView;
    }

    @Override
    public void findSubView() {
        // 初始化View
        mWebView = (WebView) rootView.findViewById(R.id.wv_webview);
        pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        iv_jiaoshi = (ImageView) rootView.findViewById(R.id.iv_jiaoshi);
        myLayout_login_not = rootView.findViewById(R.id.myLayout_login_not);
        btn_login_fragment = (Button) rootView.findViewById(R.id.btn_login_fragment);

    }

    @Override
    public void initTitleView() {
        tv_title.setText(strTitle);
    }

    @Override
    public void initListener() {
        btn_login_fragment.setOnClickListener(this);
        iv_back_titlebar.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 判断是否已经登录

        user_id = SPUtils.getString(UIUtils.getContext(), Constant.USER_ID, "");
        // The empty-string defaults mean a missing preference counts as logged out for user_id and
        // as no bound organisation for dbname.
        dbname = SPUtils.getString(UIUtils.getContext(), Constant.USER_DBNAME, "");
        isParent = SPUtils.getBoolean(UIUtils.getContext(), Constant.IS_PARENT, false);
        mobile = SPUtils.getString(UIUtils.getContext(), Constant.USER_MOBILE, "");

        Log.d("test", "访问网页：initData " + user_id + " - " + dbname);
        // Login state depends only on whether a user id is stored; the other preferences are not
        // checked here.
        if (TextUtils.isEmpty(user_id)) {
            // 如果没有账号,显示请登录
            myLayout_login_not.setVisibility(View.VISIBLE);
            iv_jiaoshi.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);

        } else {
            // 如果已经登录隐藏主页
            myLayout_login_not.setVisibility(View.GONE);
            if (isParent) {
                // 家长角色可以签到
                if (TextUtils.isEmpty(dbname)) {// 判断是否绑定机构
                    // This is only a warning: the page still loads below with an empty dbname
                    // parameter.
                    Toast.makeText(mActivity, "绑定机构后才能签到哦！", Toast.LENGTH_SHORT).show();
                }
                iv_jiaoshi.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
                // Uri.encode percent-escapes each value, so a dbname of "a b" is sent as "a%20b".
                // The string is appended as a GET query even though it is named postData.
                String postData = "mobile=" + Uri.encode(mobile) + "&dbname=" + Uri.encode(dbname);
                Log.d("test", "访问网页：" + postData);
                mWebView.loadUrl(UrlConstant.SIGN_URL + "?" + postData);
                WebSettings webSettings = mWebView.getSettings();

                webSettings.setJavaScriptEnabled(true);// 支持Js脚本
                // 设置cacheMode
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


                // Each initData call installs a new client, which replaces the one from any
                // earlier call.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        pbLoading.setVisibility(View.VISIBLE);
                        Log.d("test", "访问网页：onPageStarted ");

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Every link is loaded inside this WebView, and returning true stops the
                        // system from opening another app. The arrow is shown because the old page
                        // is now in the history.
                        view.loadUrl(url);
                        iv_back_titlebar.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.d("test", "访问网页：onPageFinished ");
                        pbLoading.setVisibility(View.GONE);
                        // Sets the arrow to match the history after each load, which also hides it
                        // again once the first page is reached.
                        iv_back_titlebar.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request,
                                                WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // Only main-page failures replace the content; a failing image or script
                        // leaves the page as it is.
                        if (!request.isForMainFrame()) {// 图片等子资源出错时保留页面
                            return;
                        }
                        String data = "Page NO FOUND！";
                        // A javascript: URL rewrites the current document's body with the message.
                        // This overload is only called on API 23 and later.
                        view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");//用JS加载失败原因
                        Log.d("test", "访问网页：onReceivedError " + error.toString());
                    }

                });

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
            } else {
                // 教师角色,无交互
                Toast.makeText(mActivity, "亲,只有家长才能签到哦~", Toast.LENGTH_SHORT).show();
                // Non-parent accounts see only the icon; no page is loaded for them.
                iv_jiaoshi.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
            }
        }

    }

    public boolean canGoBack() {
        // The null check covers calls made before findSubView has assigned the WebView.
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        if (mWebView != null) {
            System.out.println("goBack:" + canGoBack());
            // The arrow is hidden first, and onPageFinished shows it again if the page reached
            // still has history.
            iv_back_titlebar.setVisibility(View.GONE);
            mWebView.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_fragment:
                // 跳转到登录界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The login result comes back to this fragment's onActivityResult under
                // USER_LOGIN_REQUEST.
                startActivityForResult(intent, USER_LOGIN_REQUEST);
                break;
            case R.id.iv_back_titlebar:
                // Stops a tap from doing anything once there is no history left.
                if (canGoBack()) {
                    goBack();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case USER_LOGIN_REQUEST:// loginAct的返回码,只有成功登录才接收响应
                // Only result code 100 counts as a successful login; cancelling or any other code
                // leaves the prompt visible.
                if (resultCode == 100) {
                    myLayout_login_not.setVisibility(View.GONE);
                    // initData reads the preferences again and rebuilds the layout for the user
                    // who just logged in.
                    initData();
                }
                break;

            default:
                break;
        }
    }
}
