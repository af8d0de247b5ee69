/*
 * Base for tests that drive list screens. Each test runs on a tall screen, and the stub server is
 * restarted from its seed before each test. It also gives helpers that find, read and tap ListView
 * rows and that reach a list screen from a home icon. row and rows read only the children the
 * ListView has laid out, so they rely on the tall screen to put every row on screen. openFromHome
 * ends the home screen only after all three home replies are cached.
 */
package com.rallemex.miwawa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.miwawa.utils.SPUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.MiwawaServer;

/** A tall screen, so every row of a list is laid out and shown, and ways to use list rows. */
@Config(qualifiers = "h2000dp")
public abstract class ContentTestBase extends AppTestBase {

	/** The shown row of the list holding this text, or null. */
	protected static View row(ListView list, String text) {
		// Child 0 is the first visible position. The loop starts past any header children still on
		// screen: with one header and first visible 0 it starts at child 1, and once headers
		// scroll off, max keeps the start at 0.
		for (int i = Math.max(0, list.getHeaderViewsCount() - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
			if (showsText(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row holding this text, as the list does, and returns the Intent it starts. */
	protected static Intent tapRow(Activity activity, ListView list, String text) {
		View row = row(list, text);
		// performItemClick with the row's adapter position runs the list's item listener as a
		// touch would. The row must not be null here.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The started activity is only recorded, not launched; this is null if the click started
		// none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The texts of each shown data row of the list, joined with "|". */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Positions cover data rows only, skipping headers and footers. Each position maps to a
		// child by subtracting the first visible position.
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getChildAt(p - list.getFirstVisiblePosition());
			// A row that is missing or not shown gives null in its slot, so the result keeps one
			// entry per data row and compares by position. A row with texts a and b gives "a|b".
			rows.add(row == null || !row.isShown() ? null : String.join("|", texts(row, new ArrayList<>())));
		}
		return rows;
	}

	/**
	 * Depth-first walk that collects the text of every TextView in child order, with no visibility
	 * check. Buttons extend TextView, so their labels are included.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/** A fresh server from the seed for each test. */
	@Before
	public void freshServer() throws Exception {
		// Stopping before starting again drops any rows that earlier tests added or deleted.
		server.stop();
		server = MiwawaServer.startFromSetting();
	}

	/** Starts the app as a new process does: no tab fragment is left from before. */
	protected static ActivityController<MainActivity> startApp() throws Exception {
		// freshTabs runs before the activity is built, so no fragment from an earlier test is
		// reused.
		freshTabs();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Taps a home icon and starts the screen it opens. */
	protected static NewsActivity openFromHome(int iconId) throws Exception {
		final ActivityController<MainActivity> c = startApp();
		// the home replies are in before the home screen goes: none arrives for a gone screen
		waitFor(() -> !SPUtils.getString(c.get(), "HOME_Banner", "").isEmpty()
				&& !SPUtils.getString(c.get(), "HOME_育儿宝典", "").isEmpty()
				&& !SPUtils.getString(c.get(), "HOME_热门活动", "").isEmpty());
		c.get().findViewById(iconId).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// The home activity is taken all the way to destroyed, so only the list screen stays live.
		c.pause().stop().destroy();
		return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
	}
}
