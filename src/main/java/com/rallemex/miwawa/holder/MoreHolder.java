/*
 * Footer row for a list that shows a loading bar, an error message or nothing, depending on a
 * state integer kept as the holder's data. Fetching the root view while more data exists asks the
 * adapter to load the next page.
 */
package com.rallemex.miwawa.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.rallemex.miwawa.base.BaseHolder;
import com.rallemex.miwawa.base.MyBaseAdapter;
import com.rallemex.miwawa.utils.UIUtils;

/**
 * 对ListView底部的加载更多的holder
 */
public class MoreHolder<T> extends BaseHolder {

	public static final int STATE_HAS_MORE = 0;// 有更多
	public static final int STATE_NO_MORE = 1;// 没有更多
	public static final int STATE_LOAD_MORE_ERROR = 2;// 加载更多失败
	
	private MyBaseAdapter<T> adapter;
	private LinearLayout ll_load_more;
	private TextView tv_load_more_error;

	// 该构造函数只会调用初始化一次（第一次刷新 到此为止），以后只执行refreshView（）函数
	public MoreHolder(boolean hasMore, MyBaseAdapter<T> adapter) {
		// The state is stored as a boxed Integer, which refreshView and getRootView cast back.
		// Only the two non-error states can be set at construction.
		setData(hasMore ? STATE_HAS_MORE : STATE_NO_MORE);
		this.adapter = adapter;
	}

	@Override
	public View initView() {
		View view = UIUtils.inflate(R.layout.view_load_more);
		ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);// 加载更多
		tv_load_more_error = (TextView) view.findViewById(R.id.tv_load_more_error);// 加载失败

		return view;
	}

	
	@Override
	public void refreshView() {
		// The three checks are independent; a state outside 0 to 2 leaves both views as they were.
		int state = (Integer) getData();// 获得状态信息
		if (state == STATE_HAS_MORE) {//有更多
			ll_load_more.setVisibility(View.VISIBLE);
			tv_load_more_error.setVisibility(View.GONE);
		}
		if (state == STATE_NO_MORE) {//没有数据
			ll_load_more.setVisibility(View.GONE);
			tv_load_more_error.setVisibility(View.GONE);
		}
		if (state == STATE_LOAD_MORE_ERROR) {
			ll_load_more.setVisibility(View.GONE);
			tv_load_more_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getRootView() {
		int state = (Integer) getData();// 获得状态信息
		// Every fetch of the footer view while the state is HAS_MORE calls onLoadMore again, so
		// the adapter must change the state or handle repeated calls itself.
		if (adapter!=null && state == STATE_HAS_MORE) {//当滑动到底部的时候,才加载更多
			adapter.onLoadMore();
		}
		return super.getRootView();
	}
}
