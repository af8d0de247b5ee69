/*
 * Lets a parent register with a phone number and password or, when the starting Intent's
 * PASSWORD_FORGET extra is true, resets a parent's or a teacher's password. onCreate reads that
 * flag before initView, so only the buttons of the chosen mode are shown. A tap first runs
 * checkData, which copies the fields into userPhoneNumber and userPassword. post then sends those
 * two values as the form params mobile and password to the URL chosen by the button, and
 * parseResult either closes the screen or shows the server's data text.
 */
package com.rallemex.miwawa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.miwawa.bean.ParentRegistResultBean;
import com.rallemex.miwawa.utils.EditTextUtils;
import com.rallemex.miwawa.utils.GsonTools;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.EditTextLinearLayout;
import com.squareup.okhttp.Request;


/**
 * 家长注册界面,忘记密码时用于重置密码(家长或教师)
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;
	/**
	 * Read once in onCreate; an absent extra gives false, which means registration mode.
	 */
	private boolean isPasswordForget;// 是否为重置密码
	//标题
	private TextView tv_title;
	private ImageView iv_back_titlebar;
	private EditTextLinearLayout etll_phone_regist;
	private EditTextLinearLayout etll_password_regist;
	private EditTextLinearLayout etll_password_again_regist;
	private Button btn_regist_parent;
	private Button btn_reset_parent;
	private Button btn_reset_teacher;

	/**
	 * Filled by checkData and read by post's form params, so checkData must run before post;
	 * onClick always keeps that order.
	 */
	private String userPhoneNumber;
	private String userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mActivity = RegistActivity.this;
		// Must be set before initView, which picks the title and the visible buttons from it.
		isPasswordForget = getIntent().getBooleanExtra(LoginActivity.PASSWORD_FORGET, false);
		initView();
		initListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back_titlebar = (ImageView) findViewById(R.id.iv_back_titlebar);
		iv_back_titlebar.setVisibility(View.VISIBLE);
		etll_phone_regist = (EditTextLinearLayout) findViewById(R.id.etll_phone_regist);
		etll_password_regist = (EditTextLinearLayout) findViewById(R.id.etll_password_regist);
		etll_password_again_regist = (EditTextLinearLayout) findViewById(R.id.etll_password_again_regist);
		btn_regist_parent = (Button) findViewById(R.id.btn_regist_parent);
		btn_reset_parent = (Button) findViewById(R.id.btn_reset_parent);
		btn_reset_teacher = (Button) findViewById(R.id.btn_reset_teacher);
		// 只显示当前模式的按钮
		if (isPasswordForget) {
			tv_title.setText("重置密码");
			btn_regist_parent.setVisibility(View.GONE);
		} else {
			tv_title.setText("家长注册");
			btn_reset_parent.setVisibility(View.GONE);
			btn_reset_teacher.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		iv_back_titlebar.setOnClickListener(this);
		btn_regist_parent.setOnClickListener(this);
		btn_reset_parent.setOnClickListener(this);
		btn_reset_teacher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist_parent:
			if (checkData()) {
				post(UrlConstant.REGIST_PARENT, "注册成功");
			}
			break;
		case R.id.btn_reset_parent:
			if (checkData()) {
				post(UrlConstant.PARENT_UPDATE_PSW, "修改成功");
			}
			break;
		case R.id.btn_reset_teacher:
			if (checkData()) {
				post(UrlConstant.TEACHER_UPDATE_PSW, "修改成功");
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
	 * Checks the phone format, then that the password is not empty, then that the repeat matches,
	 * and stops at the first failure, so only one toast shows. It stores phone and password in the
	 * fields even when it returns false.
	 */
	private boolean checkData() {
		userPhoneNumber = etll_phone_regist.getText();
		userPassword = etll_password_regist.getText();
		if (!EditTextUtils.checkData(userPhoneNumber)) {//校验手机号格式
			ToastUtils.showSafeToast(this, "手机号格式不正确");
			return false;
		}
		if (TextUtils.isEmpty(userPassword)) {
			ToastUtils.showSafeToast(this, "密码不能为空");
			return false;
		}
		// The repeat is compared exactly, so "123456" and "123456 " differ and block the submit.
		if (!userPassword.equals(etll_password_again_regist.getText())) {
			ToastUtils.showSafeToast(this, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 描述: 提交手机号和密码(注册或重置密码)
	 * @param successMsg 成功时的提示
	 */
	private void post(String url, final String successMsg) {
		// This dialog is hidden in both callbacks, which OkHttpClientManager runs on the main
		// thread.
		UIUtils.showDialog(mActivity, "正在提交...");
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				UIUtils.hideProgressDialog();
				// Shows the exception's toString, so the failure's class name and message reach
				// the user as they are.
				ToastUtils.showSafeToast(mActivity, e.toString());
			}

			@Override
			public void onResponse(String response) {
				UIUtils.hideProgressDialog();
				parseResult(response, successMsg);
			}
		}, new OkHttpClientManager.Param("mobile", userPhoneNumber),
				new OkHttpClientManager.Param("password", userPassword));
	}

	private void parseResult(String result, String successMsg) {
		ParentRegistResultBean resultBean = GsonTools.changeGsonToBean(result, ParentRegistResultBean.class);
		// Boolean.TRUE.equals treats a missing or null success field as failure instead of
		// unboxing null.
		if (Boolean.TRUE.equals(resultBean.success)) {
			ToastUtils.showSafeToast(mActivity, successMsg);
			// On success the screen closes and returns to whatever started it.
			finish();
		} else {
			ToastUtils.showSafeToast(mActivity, resultBean.data);
		}
	}

}
