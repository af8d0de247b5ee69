/*
 * Base for Robolectric tests of the app against a local MiwawaServer that starts once per test
 * class. Before each test it empties FragmentFactory's static fragment cache through reflection.
 * answerEveryRequestWith swaps the server for a plain HttpServer on the same port, and serveAgain
 * starts MiwawaServer again after the test. waitFor drives the main looper so replies posted to it
 * get delivered. login and typeInto fill screens as a user would.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.rallemex.miwawa.fragment.FragmentFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.MiwawaServer;

/** Starts the server stand-in around each test class and waits for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced after a test that used answerEveryRequestWith, so code must read it through this
	 * field each time.
	 */
	protected static MiwawaServer server;
	/**
	 * Non-null only while the plain-text server runs; serveAgain checks it to know whether
	 * MiwawaServer needs restarting.
	 */
	private static HttpServer plain;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MiwawaServer.startFromSetting();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Each test starts as a new process would: FragmentFactory's static cache may still hold tabs
	 * of a MainActivity that an earlier test left alive, which a new MainActivity can't show.
	 */
	@Before
	public void startAsNewProcess() throws Exception {
		freshTabs();
	}

	protected static void freshTabs() throws Exception {
		// The field is looked up by name, so renaming it in FragmentFactory makes every test fail
		// at setup.
		Field cache = FragmentFactory.class.getDeclaredField("mFragmentMaps");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Until {@link #serveAgain()} or the test's end, every request gets this text, not JSON, as from a proxy's error page. */
	protected static void answerEveryRequestWith(String text) throws Exception {
		// Reusing the port lets the app's fixed URLs reach the new server; MiwawaServer must stop
		// first or the bind fails.
		int port = server.port();
		server.stop();
		plain = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		plain.createContext("/", ex -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			// Always status 200 with the given text, so the app sees a successful reply whose body
			// is not JSON.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		plain.start();
	}

	/** Starts the stand-in again from its seed, in place of the text. */
	@After
	public void serveAgain() throws Exception {
		if (plain != null) {
			plain.stop(0);
			plain = null;
			// Sets the field again so later tests in the class reach a running MiwawaServer.
			server = MiwawaServer.startFromSetting();
		}
	}

	/** Runs the main looper, 20 ms at a time, until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round advances the looper's clock by 20 ms and then sleeps 20 ms of real time so
		// OkHttp's threads can progress. If the condition never holds, the test fails after 10 s
		// of wall time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	protected static void waitForToast(final String text) throws Exception {
		// Only the latest toast counts, so an earlier toast with this text no longer matches once
		// a newer one shows.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through LoginActivity, as a person does, and hands its result back. */
	protected static Intent login(String mobile, String password, boolean parent) throws Exception {
		// The activity is built on its own rather than started for a result, so only its result
		// Intent is returned.
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeInto(login, R.id.etll_username_login, mobile);
		typeInto(login, R.id.etll_password_login, password);
		login.findViewById(parent ? R.id.btn_login_parent : R.id.btn_login_teacher).performClick();
		waitFor(login::isFinishing);
		// Null if LoginActivity finished without setting a result.
		return shadowOf(login).getResultIntent();
	}

	protected static void typeInto(Activity activity, int etllId, String text) {
		((com.rallemex.miwawa.view.EditTextLinearLayout) activity.findViewById(etllId)).setText(text);
	}

	/** True when a shown TextView under the root has exactly this text. */
	protected static boolean showsText(View root, String text) {
		// isShown is false when the view or any ancestor is not visible, so text under a GONE
		// parent does not match.
		if (!root.isShown()) {
			return false;
		}
		// The whole text must match, not just contain the string.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (showsText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
