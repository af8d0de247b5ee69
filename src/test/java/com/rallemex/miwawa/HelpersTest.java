package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallemex.miwawa.adpter.MyExAdapter;
import com.rallemex.miwawa.base.MyBaseAdapter;
import com.rallemex.miwawa.bean.BannerBean;
import com.rallemex.miwawa.holder.MoreHolder;
import com.rallemex.miwawa.protocol.SimpleProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void exAdapterStartsEachSectionWithAHeaderRow() {
		MyExAdapter adapter = new MyExAdapter(null, Arrays.asList("k1", "k2", "k3"), Arrays.asList("h1", "h2"));
		int[] types = new int[adapter.getCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = adapter.getItemViewType(i);
		}
		assertEquals("[0, 1, 0, 1, 1]", Arrays.toString(types));
		View header = adapter.getView(2, null, null);
		assertEquals("0 k1", ((TextView) header.findViewById(R.id.tv_homeitem)).getText().toString());
		View row = adapter.getView(1, null, null);
		assertEquals("0 h2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void moreHolderShowsItsStateAndAsksForMore() {
		final int[] asked = new int[1];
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
		View root = hasMore.getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.tv_load_more_error).getVisibility());

		hasMore.setData(MoreHolder.STATE_LOAD_MORE_ERROR);
		hasMore.getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.GONE, root.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_load_more_error).getVisibility());

		View none = new MoreHolder<String>(false, adapter).getRootView();
		assertEquals(1, asked[0]);
		assertEquals(View.GONE, none.findViewById(R.id.ll_load_more).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tv_load_more_error).getVisibility());
	}

	@Test
	public void simpleProtocolParsesTheReplyAndItsResponse() {
		SimpleProtocol<BannerBean> protocol = new SimpleProtocol<BannerBean>();
		BannerBean bean = protocol.parse(
				"{\"success\":true,\"data\":{\"total\":\"1\",\"rows\":[{\"bannerUrl\":\"b.png\",\"contentUrl\":\"c.html\"}]}}",
				BannerBean.class);
		assertEquals("c.html", bean.data.rows.get(0).contentUrl);
		assertEquals("success", protocol.getResult("{\"response\":\"success\",\"homeTopic\":[]}"));
	}
}
