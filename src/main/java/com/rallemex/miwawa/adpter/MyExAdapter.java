/*
 * Adapter for a two-type list that shows the history strings first and the keyword strings after
 * them. It copies both lists into one combined list when it is built. getItemViewType marks the
 * first row and the row where the keyword part starts as header rows, and getView fills each row
 * from the combined list. getViewTypeCount reports two types, so the list only hands back recycled
 * views of the matching layout.
 */
package com.rallemex.miwawa.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.rallemex.miwawa.fragment.HomeFragment;
import com.rallemex.miwawa.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyExAdapter extends BaseAdapter {
	private TextView tv_comment;
	private TextView tv_desc;
	private ImageView iv_icon;
	private TextView tv_title;
	private TextView tv_see;
	private TextView tv_date;
	private TextView tv_homeitem;
	private ImageView iv_homeitem;
	private List<String> keyword;
	/**
	 * Combined rows with history entries first, so index 0 to history.size()-1 are history and the
	 * rest are keywords.
	 */
	private List<String> list = new ArrayList<String>();
	private HomeFragment homeFragment;
	private List<String> history;

	/**
	 * The snapshot is taken here, so later changes to the passed lists are not reflected in list.
	 */
	public MyExAdapter(HomeFragment homeFragment, List<String> keyword,
			List<String> history) {
		this.homeFragment = homeFragment;
		this.keyword = keyword;
		this.history = history;
		list.clear();
		list.addAll(history);
		list.addAll(keyword);
	}

	/**
	 * Counts from the two source lists rather than from list, so the two agree only while the
	 * source sizes are unchanged.
	 */
	@Override
	public int getCount() {
		return keyword.size() + history.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: with 3 history and 2 keyword entries, positions 0 and 3 are headers and 1, 2 and 4
	 * are normal rows; with no history, both tests hit position 0.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0: section header row, 1: normal row
		if (position == 0 || position == history.size()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// Inflate only when nothing can be recycled, which is reliable because the list keeps
			// a separate recycle pool per view type.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_home);
			}
			tv_homeitem = (TextView) convertView.findViewById(R.id.tv_homeitem);
			// Each row's text is the fixed prefix "0 " followed by the entry from list at this
			// position.
			tv_homeitem.setText("0 " + list.get(position));
			break;
		case 1:
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_home_news);
			}
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText("0 " + list.get(position));
			break;
		}
		return convertView;
	}
}
