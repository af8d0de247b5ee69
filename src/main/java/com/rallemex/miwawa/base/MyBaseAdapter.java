/*
 * Base list adapter over the given list, which is kept by reference. Rows come from the list, and
 * each row's id is its position.
 */
package com.rallemex.miwawa.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView的adapter基类,getView由子类实现
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public MyBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView asks for no items.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when rows before it are added or removed.
		return position;
	}

	/** 滑到底部时加载更多,由子类实现 */
	public abstract void onLoadMore();
}
