/*
 * Base activity that runs setup in a fixed order on create: it hides the window title, sets the
 * layout returned by initView, and looks up the shared title-bar views. It then calls
 * initTitleView, findSubView, initData and initListener. Subclasses supply the layout and fill the
 * hooks, and they can rely on the title fields being looked up before any hook runs.
 */
package com.rallemex.miwawa.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public abstract class BaseActivity extends FragmentActivity {// 派生

	/**
	 * Holds this activity so subclasses can pass it where an Activity is needed.
	 */
	public Activity mActivity;
	// 包含标题旁的第一行菜单,注意findViewById
	@ViewInject(R.id.rl_base_title)
	public RelativeLayout rl_basetitle;
	@ViewInject(R.id.tv_city)
	public TextView tv_city;
	@ViewInject(R.id.iv_arrow)
	public ImageView iv_arrow;
	@ViewInject(R.id.tv_title)
	public TextView tv_title;
	@ViewInject(R.id.iv_search)
	public ImageView iv_search;
	@ViewInject(R.id.ib_menu)
	public ImageButton ib_menu;
	@ViewInject(R.id.tv_menu)
	public TextView tv_menu;
	@ViewInject(R.id.iv_back_titlebar)
	public ImageView iv_back_titlebar;
	public View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		mActivity = this;
		// initView is called before any lookup, so subclasses must not use the title fields inside
		// it.
		setContentView(initView());
		// 包含标题旁的第一行菜单,注意findViewById
		rl_basetitle = (RelativeLayout) findViewById(R.id.rl_base_title);
		// Each field is null when the layout from initView has no view with that id, so hooks
		// should check before use.
		tv_city = (TextView) findViewById(R.id.tv_city);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		ib_menu = (ImageButton) findViewById(R.id.ib_menu);
		tv_menu = (TextView) findViewById(R.id.tv_menu);
		iv_back_titlebar = (ImageView) findViewById(R.id.iv_back_titlebar);

		// Hook order: the title bar is set up, then sub-views are found, data is loaded, and
		// listeners are attached last, so listeners can use views and data from the earlier hooks.
		initTitleView();
		findSubView();
		initData();
		initListener();
	}

	/**
	 * 派生抽象类加载布局并初始化
	 */
	public abstract View initView();

	/**
	 * 派生抽象类初始化标题栏
	 */
	public abstract void initTitleView();

	/**
	 * 接收派生类中的子布局文件,必须要写初始化方法中
	 */
	public abstract void findSubView();

	/**
	 * 派生类里面可以初始化数据
	 */
	public void initData() {
	}

	/**
	 * 设置监听事件
	 */
	public abstract void initListener();
}
