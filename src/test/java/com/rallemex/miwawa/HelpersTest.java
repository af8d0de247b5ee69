/*
 * Checks single helpers outside any full screen: the sectioned adapter's row types and texts, the
 * load-more holder's states and its single call to onLoadMore, JSON parsing, JSON kept on disk by
 * an id, and which activity the progress dialog is built in. The class runs under Robolectric
 * directly and uses no stub server.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallemex.miwawa.adpter.MyExAdapter;
import com.rallemex.miwawa.base.MyBaseAdapter;
import com.rallemex.miwawa.bean.BannerBean;
import com.rallemex.miwawa.holder.MoreHolder;
import com.rallemex.miwawa.protocol.SimpleProtocol;
import com.rallemex.miwawa.utils.FileUtil;
import com.rallemex.miwawa.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void exAdapterStartsEachSectionWithAHeaderRow() {
		// Three k items and two h items give five rows: headers (type 0) at positions 0 and 2, and
		// item rows (type 1) at positions 1, 3 and 4.
		MyExAdapter adapter = new MyExAdapter(null, Arrays.asList("k1", "k2", "k3"), Arrays.asList("h1", "h2"));
		int[] types = new int[adapter.getCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = adapter.getItemViewType(i);
		}
		assertEquals("[0, 1, 0, 1, 1]", Arrays.toString(types));
		// With a null convertView and parent, getView inflates a fresh view.
		View header = adapter.getView(2, null, null);
		// These exact strings pin how the adapter builds its texts: the header at position 2 shows
		// "0 k1" and the row at position 1 shows "0 h2".
		assertEquals("0 k1", ((TextView) header.findViewById(R.id.tv_homeitem)).getText().toString());
		View row = adapter.getView(1, null, null);
		assertEquals("0 h2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void moreHolderShowsItsStateAndAsksForMore() {
		// A one-element array lets the anonymous class count calls, since it can only capture
		// effectively final locals.
		final int[] asked = new int[1];
		// Starts with an empty list; getView is never used by the holder here.
		MyBaseAdapter<String> adapter = new MyBaseAdapter<String>(new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public void onLoadMore() {
				asked[0]++;
			}
		};
		MoreHolder<String> hasMore = new MoreHolder<String>(true, adapter);
		// Building the root view of a holder made with true asks for more exactly once.
		View root = hasMore.getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.tv_load_more_error).getVisibility());

		hasMore.setData(MoreHolder.STATE_LOAD_MORE_ERROR);
		// After the state is set to error, building the view again does not call onLoadMore. It
		// hides the loading row and shows the error text.
		hasMore.getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.GONE, root.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_load_more_error).getVisibility());

		// A holder made with false never asks for more and shows neither row.
		View none = new MoreHolder<String>(false, adapter).getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.GONE, none.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tv_load_more_error).getVisibility());
	}

	@Test
	public void simpleProtocolParsesTheReplyAndItsResponse() {
		SimpleProtocol<BannerBean> protocol = new SimpleProtocol<BannerBean>();
		// The parse maps nested JSON onto bean fields, down to data.rows[0].contentUrl.
		BannerBean bean = protocol.parse(
				"{\"success\":true,\"data\":{\"total\":\"1\",\"rows\":[{\"bannerUrl\":\"b.png\",\"contentUrl\":\"c.html\"}]}}",
				BannerBean.class);
		assertEquals("c.html", bean.data.rows.get(0).contentUrl);
		// getResult returns the value of the response field.
		assertEquals("success", protocol.getResult("{\"response\":\"success\",\"homeTopic\":[]}"));
	}

	@Test
	public void fileUtilHandsBackTheJsonKeptForAnId() {
		// Saved under id p1 and read back with the same id; the exact string must come back.
		FileUtil.saveJsonToLocal("{\"success\":true,\"data\":{\"id\":\"p1\"}}", "p1");
		assertEquals("{\"success\":true,\"data\":{\"id\":\"p1\"}}", FileUtil.getJson("p1", true));
	}

	@Test
	public void theProgressDialogShowsInTheActivityThatAsksForIt() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// The first dialog's activity is destroyed without hiding the dialog.
		UIUtils.showDialog(first.get(), "正在登陆...");
		first.pause().stop().destroy();// left without hiding it
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		UIUtils.showDialog(second, "正在提交...");
		Dialog shown = ShadowDialog.getLatestDialog();
		// The dialog is hidden at once, and its views are still read through the reference taken
		// above.
		UIUtils.hideProgressDialog();
		TextView text = (TextView) shown.findViewById(R.id.tv_dialog_content);
		assertEquals("正在提交...", text.getText().toString());
		// assertSame proves the dialog's views were built with the second activity, not the
		// destroyed first one.
		assertSame(second, text.getContext());
	}
}
