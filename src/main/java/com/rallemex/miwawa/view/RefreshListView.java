/*
 * A ListView with a pull-to-refresh header and a load-more footer, each hidden by a negative top
 * padding equal to its measured height. onTouchEvent tracks a drag that starts at the top of the
 * list and grows the header with it, moving between PULL_REFRESH, RELEASE_REFRESH and REFRESHING.
 * Letting go past the full header height calls onRefreshing. onScrollStateChanged shows the footer
 * and calls onLoadingMore when scrolling stops at the last row. The caller must then call
 * refreshFinished or loadMoreFinished, because until then drags do nothing and further loads are
 * blocked.
 */
package com.rallemex.miwawa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallemex.miwawa.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 * 自带一个头部(下拉刷新)和一个脚部(加载更多),点击位置要减去这一个头部
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_REFRESH = 0;// 下拉刷新
	private static final int RELEASE_REFRESH = 1;// 松开刷新
	private static final int REFRESHING = 2;// 正在刷新

	private View headerView;
	private TextView tv_refresh_header;
	private ProgressBar pb_refresh_header;
	private View footerView;
	private int headerHeight;
	private int footerHeight;
	private int touchSlop;

	/**
	 * -1 means no start point yet; it is set on a down event or while the list has not reached its
	 * top.
	 */
	private int downY = -1;
	private boolean isPulling;// 正在拖动头部
	private int currentState = PULL_REFRESH;
	private boolean isLoadingMore;
	private MyOnRefreshListener mListener;

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 头部,用负的paddingTop隐藏
		headerView = View.inflate(getContext(), R.layout.view_refresh_header, null);
		tv_refresh_header = (TextView) headerView.findViewById(R.id.tv_refresh_header);
		pb_refresh_header = (ProgressBar) headerView.findViewById(R.id.pb_refresh_header);
		// measure(0, 0) measures with UNSPECIFIED specs, which gives the natural height before
		// layout so the header can be hidden at once.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		// false makes the header unselectable, but it still takes position 0, so item positions
		// are offset by one.
		addHeaderView(headerView, null, false);
		// 脚部,加载更多时才显示
		footerView = View.inflate(getContext(), R.layout.view_refresh_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentState == REFRESHING) {
				break;
			}
			// While the list is scrolled down, the start point keeps moving, so the pull distance
			// counts only from where the top was reached.
			if (downY == -1 || (!isPulling && getFirstVisiblePosition() != 0)) {
				downY = (int) ev.getY();// 还没到顶部,从这里开始算
				break;
			}
			int dy = (int) ev.getY() - downY;
			// Drags no longer than the touch slop are left to the ListView as an ordinary scroll
			// or click.
			if (isPulling || dy > touchSlop) {
				if (!isPulling) {
					isPulling = true;
					// 取消ListView自己的点击和滚动
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// With a 100 px header, a 130 px drag gives padding 30, which is above zero, so
				// the state becomes RELEASE_REFRESH. A 60 px drag gives -40 and returns to
				// PULL_REFRESH. Upward drags clamp to a fully hidden header.
				int paddingTop = Math.max(dy, 0) - headerHeight;
				headerView.setPadding(0, paddingTop, 0, 0);
				if (paddingTop > 0 && currentState == PULL_REFRESH) {
					setState(RELEASE_REFRESH);
				} else if (paddingTop <= 0 && currentState == RELEASE_REFRESH) {
					setState(PULL_REFRESH);
				}
				// The event is consumed, so the list does not scroll while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (isPulling) {
				isPulling = false;
				// A CANCEL never starts a refresh, even when the header was pulled past the
				// threshold.
				if (currentState == RELEASE_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					// Zero padding keeps the whole header shown while refreshing.
					headerView.setPadding(0, 0, 0, 0);
					if (mListener != null) {
						mListener.onRefreshing();
					}
				} else {
					setState(PULL_REFRESH);// 没拉够,收回头部
					headerView.setPadding(0, -headerHeight, 0, 0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		currentState = state;
		switch (state) {
		case PULL_REFRESH:
			tv_refresh_header.setText("下拉刷新");
			// RELEASE_REFRESH leaves the progress bar alone; only REFRESHING shows it and this
			// case hides it again.
			pb_refresh_header.setVisibility(View.INVISIBLE);
			break;
		case RELEASE_REFRESH:
			tv_refresh_header.setText("松开刷新");
			break;
		case REFRESHING:
			tv_refresh_header.setText("正在刷新...");
			pb_refresh_header.setVisibility(View.VISIBLE);
			break;
		}
	}

	/** 刷新结束,隐藏头部 */
	public void refreshFinished(boolean success) {
		// Going back to PULL_REFRESH lets the next drag start a refresh again.
		setState(PULL_REFRESH);
		headerView.setPadding(0, -headerHeight, 0, 0);
	}

	/** 加载更多结束,隐藏脚部 */
	public void loadMoreFinished() {
		isLoadingMore = false;
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动并且最后一条可见时,加载更多
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so the check passes when the footer row is
			// visible. The flag stops repeated calls until loadMoreFinished clears it.
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Scrolls to the footer so its now-shown contents are in view.
			setSelection(getCount() - 1);
			if (mListener != null) {
				mListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setMyOnRefreshListener(MyOnRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新和加载更多的回调 */
	public interface MyOnRefreshListener {
		void onRefreshing();

		void onLoadingMore();
	}
}
