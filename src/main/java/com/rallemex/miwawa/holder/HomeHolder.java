/*
 * Row holder for String list data. initView returns no view and refreshView changes nothing, so
 * the view fields are never set here.
 */
package com.rallemex.miwawa.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallemex.miwawa.base.BaseHolder;

/**
 * 首页的holder,主要是对ListView数据的holder
 */
public class HomeHolder extends BaseHolder<String> {

	private ImageView iv_app_pic;
	private TextView tv_app_name;
	private RatingBar ratingbar;
	private TextView tv_app_size;
	private TextView tv_app_des;

	@Override
	public View initView() {
		return null;
	}

	@Override
	public void refreshView() {
	}

}
