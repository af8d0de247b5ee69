/*
 * Takes a phone number and password and signs the user in as a teacher or a parent, each against
 * its own endpoint. Both buttons share the check in cheeckLoginData and one request method,
 * parentLogin, whose flag picks both the URL and the reply parser. A successful reply wipes stored
 * preferences and writes the new user's profile under keys such as user_id and is_parent. It then
 * returns USER_LOGIN_RESULT with an extra giving the role, and finishes. Failures show a toast and
 * the screen stays open.
 */
package com.rallemex.miwawa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.miwawa.bean.ParentLoginInfoBean;
import com.rallemex.miwawa.bean.TeacherLoginInfoBean;
import com.rallemex.miwawa.manager.ThreadManager;
import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.EditTextUtils;
import com.rallemex.miwawa.utils.FileUtil;
import com.rallemex.miwawa.utils.GsonTools;
import com.rallemex.miwawa.utils.LogUtils;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.EditTextLinearLayout;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Passed to setResult on a successful login in place of RESULT_OK, so a caller must check for
	 * this value.
	 */
	public static final int USER_LOGIN_RESULT = 100;//登录的结果码

	/**
	 * Boolean extra key, set to true when RegistActivity is opened from the forgot-password link
	 * so that screen can tell it apart from plain registration.
	 */
	public static final String PASSWORD_FORGET = "password_forget";
	private Activity mActivity;
	private ThreadManager.ThreadPoolProxy threadPoolProxy;
	//标题
	private TextView tv_title;
	private ImageView iv_back_titlebar;
	private TextView tv_password_forget;
	private Button btn_login_teacher;
	private Button btn_login_parent;
	private Button btn_regist_parent;
	
	private EditTextLinearLayout etll_username_login;
	private EditTextLinearLayout etll_password_login;
	
	private EditText et_phone_login;

	/**
	 * Set by cheeckLoginData from the input layouts and read later by parentLogin, so the check
	 * must run before each request.
	 */
	private String userPhoneNumber;
	private String userPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		threadPoolProxy = ThreadManager.getInstance();
		mActivity = LoginActivity.this;
		// initView comes first because initListener attaches listeners to the views it looks up.
		initView();
		initListener();
		
	}

	private void initListener() {
		tv_password_forget.setOnClickListener(this);
		btn_login_teacher.setOnClickListener(this);
		btn_login_parent.setOnClickListener(this);
		btn_regist_parent.setOnClickListener(this);
		
		iv_back_titlebar.setOnClickListener(this);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("用户登录");
		iv_back_titlebar = (ImageView) findViewById(R.id.iv_back_titlebar);
		iv_back_titlebar.setVisibility(View.VISIBLE);
		tv_password_forget = (TextView) findViewById(R.id.tv_password_forget);
		btn_login_teacher = (Button) findViewById(R.id.btn_login_teacher);
		btn_login_parent = (Button) findViewById(R.id.btn_login_parent);
		btn_regist_parent = (Button) findViewById(R.id.btn_regist_parent);
		
		etll_username_login = (EditTextLinearLayout) findViewById(R.id.etll_username_login);
		etll_password_login = (EditTextLinearLayout) findViewById(R.id.etll_password_login);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_password_forget:
			Intent intentPswForget = new Intent(this, RegistActivity.class);
			intentPswForget.putExtra(PASSWORD_FORGET, true);
			startActivity(intentPswForget);
			break;
			
		case R.id.btn_login_teacher:
			// The teacher button also goes through parentLogin; the false flag selects the teacher
			// endpoint and parser.
			if (cheeckLoginData()) {
				parentLogin(false);
			}
			break;
		case R.id.btn_login_parent:
			if (cheeckLoginData()) {
				parentLogin(true);
			}
			break;
		case R.id.btn_regist_parent:
			startIntent(RegistActivity.class);
			break;
		case R.id.iv_back_titlebar:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Only the phone number is checked with EditTextUtils.checkData; the password is passed on as
	 * entered, with no check here.
	 */
	private boolean cheeckLoginData() {
		userPhoneNumber = etll_username_login.getText();
		userPassword = etll_password_login.getText();
		if (!EditTextUtils.checkData(userPhoneNumber)) {//校验手机号格式
			ToastUtils.showSafeToast(this, "手机号格式不正确");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 描述: 家长或教师登录
	 * @param isParent 是否为家长登录
	 */
	private void parentLogin(final boolean isParent) {
		
		// Both callbacks hide this dialog before doing anything else, so it does not stay up after
		// a reply or an error.
		UIUtils.showDialog(mActivity, "正在登陆...");
		
		OkHttpClientManager.Param[] params;
		params = new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param("mobile", userPhoneNumber),
				new OkHttpClientManager.Param("password", userPassword)
		};
		
		// The same mobile and password parameters go to either URL; isParent is final so the
		// callback can use it to pick the parser.
		OkHttpClientManager.postAsyn(isParent ? UrlConstant.PARENT_LOGIN
				: UrlConstant.TEACHER_LOGIN, 
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						UIUtils.hideProgressDialog();
						ToastUtils.showSafeToast(mActivity, e.toString());
					}
					@Override
					public void onResponse(String response) {
						// 响应中含有密码，不记录内容
						LogUtils.i("response received");
						UIUtils.hideProgressDialog();
						if (isParent) {
							parseParentResult(response);
						}else {
							parseTeacherResult(response);
						}
					}
				}, params);
	}

	
	/**
	 * A reply with no "success" key is ignored with no message. When success is false, the
	 * server's "data" string is shown if present, otherwise a generic failure toast; malformed
	 * JSON also gives the generic toast.
	 */
	protected void parseTeacherResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("success")) {
				boolean isSuccess = jsonObject.getBoolean("success");
				if (isSuccess) {
					TeacherLoginInfoBean teacherLoginInfoBean = GsonTools.changeGsonToBean(
							result, TeacherLoginInfoBean.class);
					//清空缓存
					SPUtils.clearSp(UIUtils.getContext());
					//保存数据
					SPUtils.saveBoolean(UIUtils.getContext(), "is_parent", false);
					// clearSp runs before these writes, so values from an earlier account do not
					// carry over. A picture URL stored by a parent login, for example, is gone
					// afterwards, because this branch writes no picture key.
					SPUtils.saveString(UIUtils.getContext(), "user_id", teacherLoginInfoBean.data.id);
					SPUtils.saveString(UIUtils.getContext(), "user_shop_id", teacherLoginInfoBean.data.shopsid);
					SPUtils.saveString(UIUtils.getContext(), "user_dbname", teacherLoginInfoBean.data.dbname);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_EMAIL, teacherLoginInfoBean.data.email);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_MOBILE, teacherLoginInfoBean.data.mobile);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_NICKNAME, teacherLoginInfoBean.data.name);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_PASSWORD, teacherLoginInfoBean.data.password);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_SEX, teacherLoginInfoBean.data.sex);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_SHOPNAME, teacherLoginInfoBean.data.shops);
					
					Intent data = new Intent();
					data.putExtra("is_parent", false);
					// is_parent false tells the caller which role signed in; unlike the parent
					// path, no user_id extra is added, so the id is available only from
					// preferences.
					setResult(USER_LOGIN_RESULT, data);
					finish();
				}else if (jsonObject.has("data")) {
					String data = jsonObject.getString("data");
					ToastUtils.showSafeToast(mActivity, data);
				}else {
					ToastUtils.showSafeToast(mActivity, "登录失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showSafeToast(mActivity, "登录失败");
		}
		
	}

	/**
	 * Same flow as parseTeacherResult, but it maps the parent bean's own field names (shopId,
	 * nickName, shopName). It also stores the picture URL and writes the raw reply to local
	 * storage keyed by the user id.
	 */
	private void parseParentResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("success")) {
				boolean isSuccess = jsonObject.getBoolean("success");
				if (isSuccess) {
					ParentLoginInfoBean parentLoginInfoBean = GsonTools.changeGsonToBean(result, ParentLoginInfoBean.class);
					//清空缓存
					SPUtils.clearSp(UIUtils.getContext());
					//保存数据
					SPUtils.saveBoolean(UIUtils.getContext(), "is_parent", true);
					SPUtils.saveString(UIUtils.getContext(), "user_id", parentLoginInfoBean.data.id);
					SPUtils.saveString(UIUtils.getContext(), "user_shop_id", parentLoginInfoBean.data.shopId);
					SPUtils.saveString(UIUtils.getContext(), "user_dbname", parentLoginInfoBean.data.dbname);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_EMAIL, parentLoginInfoBean.data.email);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_MOBILE, parentLoginInfoBean.data.mobile);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_NICKNAME, parentLoginInfoBean.data.nickName);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_PASSWORD, parentLoginInfoBean.data.password);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_PICTURE_NET, parentLoginInfoBean.data.picture);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_SEX, parentLoginInfoBean.data.sex);
					SPUtils.saveString(UIUtils.getContext(), Constant.USER_SHOPNAME, parentLoginInfoBean.data.shopName);
					
					// Keeps the full reply JSON on disk under the user's id, in addition to the
					// separate preference values.
					FileUtil.saveJsonToLocal(result, parentLoginInfoBean.data.id);
					
					Intent data = new Intent();
					data.putExtra("is_parent", true);
					data.putExtra("user_id", parentLoginInfoBean.data.id);
					// Returns both the role and the user id to the caller before closing.
					setResult(USER_LOGIN_RESULT, data);
					finish();
				}else if (jsonObject.has("data")) {
					String data = jsonObject.getString("data");
					ToastUtils.showSafeToast(mActivity, data);
				}else {
					ToastUtils.showSafeToast(mActivity, "登录失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showSafeToast(mActivity, "登录失败");
		}
		
	}

	/**
	 * Starts the given activity without waiting for a result; the registration button uses it.
	 */
	public void startIntent(Class<? extends Activity> activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

}
