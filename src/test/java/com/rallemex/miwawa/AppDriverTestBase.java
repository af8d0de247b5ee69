/*
 * Runs the app from MainActivity under Robolectric: it opens a tab, captures the Intent the tab
 * starts, builds that activity itself and passes its result back with receiveResult. openTab must
 * run first, because it sets controller and main, which the other helpers use. closeMain tears the
 * activity down after each test, and network replies are awaited with waitFor.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app from MainActivity: opens a tab, follows the Intents its screens start and hands results back. */
public abstract class AppDriverTestBase extends AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@After
	public void closeMain() {
		// Null when a test never opened a tab.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts MainActivity and opens the tab of this radio button; returns the tab's fragment. */
	protected Fragment openTab(int radioId) throws Exception {
		// setup drives create, start, resume and visible, so the layout and its radio buttons
		// exist before the click.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(radioId).performClick();
		// Runs the fragment transaction the click queued, then idle drains posted main-looper work
		// before the fragment is looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	/** Taps the tab's 登录 button, logs in on the LoginActivity it starts and hands the result back to the tab. */
	protected Activity loginFromTab(String mobile, String password, boolean parent) throws Exception {
		main.findViewById(R.id.btn_login_fragment).performClick();
		// Robolectric records the start but does not launch it, so the test builds LoginActivity
		// itself from the same Intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Drops the same start from the plain list, so a later getNextStartedActivity returns the
		// next screen and not this one.
		shadowOf(main).getNextStartedActivity();// the same start, in the list of plain starts
		Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		typeInto(login, R.id.etll_username_login, mobile);
		typeInto(login, R.id.etll_password_login, password);
		login.findViewById(parent ? R.id.btn_login_parent : R.id.btn_login_teacher).performClick();
		// Finishing shows that the login reply arrived and the activity has set its result.
		waitFor(login::isFinishing);
		hand(login, started);
		return login;
	}

	/** Hands a finished screen's result to MainActivity, as Android does. */
	protected void hand(Activity finished, ShadowActivity.IntentForResult started) {
		// Passes the finished activity's result code and Intent on, as onActivityResult would
		// receive them.
		shadowOf(main).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Taps 机构选择 and waits for the list of centres that follows the one before. */
	protected AlertDialog centres(AlertDialog before) throws Exception {
		view(R.id.cliv_my_shop_select).performClick();
		// Compared with the earlier dialog so an old list is not taken for the new one; the
		// list-view check skips dialogs without a list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected View view(int id) {
		return main.findViewById(id);
	}
}
