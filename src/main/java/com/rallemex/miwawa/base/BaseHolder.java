/*
 * Base for view holders: each holder builds its view in the constructor and tags that view with
 * itself, so a recycled view leads back to its holder. setData stores the item and then calls
 * refreshView.
 */
package com.rallemex.miwawa.base;

import android.view.View;

/**
 * holder的基类: 构造时创建根布局并把自己设为它的tag, 设置数据时刷新界面
 */
public abstract class BaseHolder<T> {

	private View rootView;
	private T data;

	public BaseHolder() {
		// initView runs inside the superclass constructor, before subclass field initializers, so
		// it must not rely on subclass fields.
		rootView = initView();// 先创建布局,子类的refreshView要用到
		rootView.setTag(this);
	}

	/** 创建布局 */
	public abstract View initView();

	/** 根据数据刷新界面 */
	public abstract void refreshView();

	public void setData(T data) {
		this.data = data;
		refreshView();
	}

	public T getData() {
		return data;
	}

	public View getRootView() {
		return rootView;
	}
}
