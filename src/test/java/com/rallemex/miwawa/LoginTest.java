/*
 * Exercises login, registration and password reset against the stub server, always through the
 * real buttons. It checks the result a successful login hands back and the user fields stored in
 * the "config" shared preferences. It also checks the toasts for input refused locally or by the
 * server, and that new or reset credentials work afterwards. RegistActivity is started from the
 * Intent the login screen records.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and a new password. */
public class LoginTest extends AppDriverTestBase {

	@Test
	public void parentLogsInFromMineAndTheTabShowsTheLoggedInView() throws Exception {
		// The Mine tab shows the logged-out layout until the login succeeds.
		openTab(R.id.rb_content_fragment_mine);
		assertTrue(view(R.id.myLayout_login_not).isShown());
		Activity login = loginFromTab("13800000001", "123456", true);

		// A successful login finishes with USER_LOGIN_RESULT and the user's id in the user_id
		// extra.
		assertEquals(LoginActivity.USER_LOGIN_RESULT, shadowOf(login).getResultCode());
		assertEquals("p1", shadowOf(login).getResultIntent().getStringExtra("user_id"));
		SharedPreferences sp = UIUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("p1", sp.getString(Constant.USER_ID, ""));
		assertTrue(sp.getBoolean(Constant.IS_PARENT, false));
		assertEquals("miwawa_sun", sp.getString(Constant.USER_DBNAME, ""));
		assertEquals("1", sp.getString(Constant.USER_SHOP_ID, ""));
		assertEquals("小明妈妈", sp.getString(Constant.USER_NICKNAME, ""));
		assertEquals("13800000001", sp.getString(Constant.USER_MOBILE, ""));
		assertEquals("xiaoming.mama@example.com", sp.getString(Constant.USER_EMAIL, ""));
		assertEquals("女", sp.getString(Constant.USER_SEX, ""));
		assertEquals("米娃娃阳光中心", sp.getString(Constant.USER_SHOPNAME, ""));
		// The stored picture URL is the server's base URL plus the file path.
		assertEquals(server.baseUrl() + "/files/avatar.png", sp.getString(Constant.USER_PICTURE_NET, ""));
		assertTrue(view(R.id.myLayout).isShown());
		assertFalse(view(R.id.myLayout_login_not).isShown());
		waitFor(() -> !sp.getString(Constant.USER_HEAD_PIC_URL, "").isEmpty());// the picture's download ends
	}

	@Test
	public void teacherLoginPostsToTheTeachersLogin() throws Exception {
		// The helper returns the login result Intent; false selects the teacher button.
		Intent result = login("13700000011", "111111", false);
		assertFalse(result.getBooleanExtra("is_parent", true));
		SharedPreferences sp = UIUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("t1", sp.getString(Constant.USER_ID, ""));
		assertEquals("王芳", sp.getString(Constant.USER_NICKNAME, ""));
		assertEquals("miwawa_sun", sp.getString(Constant.USER_DBNAME, ""));
	}

	@Test
	public void aBadPhoneNumberIsRefusedBeforeSendingAndTheServersReasonIsShown() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeInto(login, R.id.etll_username_login, "1380000000");// ten digits, not registered either
		typeInto(login, R.id.etll_password_login, "123456");
		// The phone number format is checked before any request is sent, so this toast comes from
		// the app itself.
		login.findViewById(R.id.btn_login_parent).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);// a sent request would be answered 该手机号码未注册！
		// Runs the queued main-thread tasks. If a request had been sent, its reply's toast would
		// replace this one, so the unchanged toast shows nothing was sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

		typeInto(login, R.id.etll_username_login, "13800000001");
		typeInto(login, R.id.etll_password_login, "000000");
		login.findViewById(R.id.btn_login_parent).performClick();
		// A wrong password shows the server's reason, and the screen stays open.
		waitForToast("密码错误！");
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewParentRegistersAndThenLogsIn() throws Exception {
		Activity regist = startRegist(false);
		fillRegist(regist, "17700000003", "abc123");
		regist.findViewById(R.id.btn_regist_parent).performClick();
		// The register screen closes itself only on success.
		waitFor(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login("17700000003", "abc123", true).getBooleanExtra("is_parent", false));

		regist = startRegist(false);
		// A number that already exists is refused by the server, and the screen stays open.
		fillRegist(regist, "13800000001", "abc123");
		regist.findViewById(R.id.btn_regist_parent).performClick();
		waitForToast("您注册的手机号码已存在！");
		assertFalse(regist.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetForAParentAndATeacher() throws Exception {
		// true opens the screen through forgot-password. The reset button then chooses a parent or
		// a teacher account.
		Activity regist = startRegist(true);
		fillRegist(regist, "15900000002", "new654");
		regist.findViewById(R.id.btn_reset_parent).performClick();
		waitFor(regist::isFinishing);
		regist = startRegist(true);
		fillRegist(regist, "18600000012", "new222");
		regist.findViewById(R.id.btn_reset_teacher).performClick();
		waitFor(regist::isFinishing);

		// Both new passwords log in, and the parent maps to p2.
		assertEquals("p2", login("15900000002", "new654", true).getStringExtra("user_id"));
		assertFalse(login("18600000012", "new222", false).getBooleanExtra("is_parent", true));
		Activity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeInto(old, R.id.etll_username_login, "18600000012");
		typeInto(old, R.id.etll_password_login, "222222");
		// The teacher's old password must now be refused.
		old.findViewById(R.id.btn_login_teacher).performClick();
		waitForToast("密码错误！");
	}

	/** Opens RegistActivity from the login screen's 注册 (or 忘记密码) as the app does. */
	private static Activity startRegist(boolean passwordForget) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Which button is clicked decides whether RegistActivity opens to register or to reset.
		login.findViewById(passwordForget ? R.id.tv_password_forget : R.id.btn_regist_parent).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Checks that the click started RegistActivity and not another screen.
		assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
	}

	/**
	 * The same password is typed into both password fields, so they always match.
	 */
	private static void fillRegist(Activity regist, String mobile, String password) {
		typeInto(regist, R.id.etll_phone_regist, mobile);
		typeInto(regist, R.id.etll_password_regist, password);
		typeInto(regist, R.id.etll_password_again_regist, password);
	}
}
