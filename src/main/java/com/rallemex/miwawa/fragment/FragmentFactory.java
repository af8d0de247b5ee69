/*
 * Maps a tab position to a fragment that is created on first request and then cached in a static
 * map, so each tab reuses one instance for the life of the process.
 */
package com.rallemex.miwawa.fragment;

import com.rallemex.miwawa.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建fragment的工厂类,对fragment进行缓存
 */
public class FragmentFactory {

	public static final int TAB_HOME = 0;
	public static final int TAB_SIGN = 1;
	public static final int TAB_MORE = 2;

	private static Map<Integer, BaseFragment> mFragmentMaps = new HashMap<Integer, BaseFragment>();// 存放的是fragment
																									// 的鼻祖
																									// BaseFragment

	/**
	 * 根据位置创建具体的fragment,相当于new HomeFragment()
	 */
	public static BaseFragment createFragment(int position) {
		BaseFragment fragment = mFragmentMaps.get(position);
		// 还未初始化
		if (fragment == null) {
			switch (position) {
			case TAB_HOME:
				fragment = new HomeFragment();
				break;
			case TAB_SIGN:
				fragment = new SignFragment();
				break;
			case TAB_MORE:
				fragment = new MineFragment();
				break;
			}

			// Any position other than the three tab constants leaves fragment null; that null is
			// stored and returned, and a later call for it tries creation again because get still
			// returns null.
			mFragmentMaps.put(position, fragment);// 存放在集合中
		}
		return fragment;
	}
}
