/*
 * Checks MainActivity's three tabs: their labels, the home fragment shown first, and the sign and
 * mine tabs replacing the fragment in fl_container. Holding the server lock keeps the home replies
 * back, so the test can leave home before they arrive and show that their late arrival does no
 * harm.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.rallemex.miwawa.fragment.HomeFragment;
import com.rallemex.miwawa.fragment.MineFragment;
import com.rallemex.miwawa.fragment.SignFragment;
import com.rallemex.miwawa.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsOnHomeAndEachTabOpensItsFragment() throws Exception {
		final MainActivity activity;
		synchronized (server) {// holds the server's replies back
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("首页", ((RadioButton) activity.findViewById(R.id.rb_content_fragment_home)).getText().toString());
			assertEquals("签到", ((RadioButton) activity.findViewById(R.id.rb_content_fragment_sign)).getText().toString());
			assertEquals("我的", ((RadioButton) activity.findViewById(R.id.rb_content_fragment_mine)).getText().toString());
			assertTrue(shown(activity) instanceof HomeFragment);

			// leaving home before its replies are in: they still arrive, for a screen that is gone
			activity.findViewById(R.id.rb_content_fragment_sign).performClick();
			// Applies the fragment switch at once, so shown() sees it while the lock is still
			// held.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		// The kept banner reply shows that the late home reply came in after the switch.
		waitFor(() -> !SPUtils.getString(activity, "HOME_Banner", "").isEmpty());
		assertTrue(shown(activity) instanceof SignFragment);
		assertTrue(showsText(activity.getWindow().getDecorView(), "家长签到"));

		activity.findViewById(R.id.rb_content_fragment_mine).performClick();
		// The mine fragment is waited for, because the test no longer runs pending transactions by
		// hand.
		waitFor(() -> shown(activity) instanceof MineFragment);
		assertTrue(showsText(activity.getWindow().getDecorView(), "个人信息"));
	}

	/**
	 * Returns the container's fragment only when it is resumed; one that is being removed or not
	 * yet resumed gives null.
	 */
	private static Fragment shown(MainActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		return fragment != null && fragment.isResumed() ? fragment : null;
	}
}
