/*
 * Base fragment that builds its view from initView in onCreateView and looks up the shared
 * title-bar views in that view. It then runs initTitleView, findSubView and initListener in that
 * order. initData is deferred to onActivityCreated, so it runs after the view exists and the host
 * activity has finished creating. mActivity is captured in onCreate, before any of these hooks.
 */
package com.rallemex.miwawa.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public abstract class BaseFragment extends Fragment {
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
	
	/**
	 * The view returned by initView; title lookups search only inside it.
	 */
	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, which runs before onCreateView, so the view hooks can use mActivity.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain the title ids, or the matching fields stay null.
		rootView = initView();
		// 包含标题旁的第一行菜单,注意findViewById
		rl_basetitle = (RelativeLayout) rootView.findViewById(R.id.rl_base_title);
		tv_city = (TextView) rootView.findViewById(R.id.tv_city);
		iv_arrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
		ib_menu = (ImageButton) rootView.findViewById(R.id.ib_menu);
		// Looks up every title field except tv_menu, so tv_menu keeps whatever value it had
		// before.
		iv_back_titlebar = (ImageView) rootView.findViewById(R.id.iv_back_titlebar);
		System.out.println("BaseFragment tv_title:"+tv_title);
		// Unlike BaseActivity, initData is not called here; listeners are attached before data
		// loads.
		initTitleView();
		findSubView();
		initListener();
		return rootView;
	}

	/**
	 * Runs after onCreateView, so initData can use the views found by findSubView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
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
	public void initData(){}

	/**
	 * 设置监听事件
	 */
	public abstract void initListener();
}
