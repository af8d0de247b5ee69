/*
 * Holds the string keys under which user and app settings are stored. SignFragment reads USER_ID,
 * USER_DBNAME, IS_PARENT and USER_MOBILE with these keys through SPUtils. The strings are the
 * stored names, so changing one makes values saved under the old name unreadable.
 */
package com.rallemex.miwawa.utils;

public class Constant {

	public static String USER_EMAIL = "user_email";
	public static String USER_NICKNAME = "user_nickname";

	public static final String USER_ID = "user_id";
	public static final String USER_DBNAME = "user_dbname";
	public static final String IS_PARENT = "is_parent";
	public static final String USER_HEAD_PIC_URL = "user_head_pic_url";
	public static String USER_PICTURE_NET = "user_picture_net";// 头像的地址
	public static String USER_PASSWORD = "user_password";
	public static String USER_MOBILE = "user_mobile";
	public static String USER_SHOPNAME = "user_shopname";// 店铺名(用户所属店铺名)

	public static String USER_SEX = "user_sex";
	public static final String SHOP_NAME_SELECTED = "shop_name_selected";// 选择的店铺名
	public static final String USER_SHOP_ID = "user_shop_id";// 选择的店铺id

	public static String APP_IS_UPDATE = "AppIsUpdate";

	public static String UPDATE_DATE = "UPDATE_DATE";

	public static final String USER_TRACE = "user_trace";
	/**
	 * The four trace values are the consecutive indices 0 to 3, in the order of the history
	 * sections named in their comments.
	 */
	public static final int USER_TRACE_READRECENT = 0;// 历史选项卡的阅读历史
	public static final int USER_TRACE_REPLY = 1;// 历史选项卡的评论历史
	public static final int USER_TRACE_COLLECTION = 2;// 历史选项卡的收藏历史
	public static final int USER_TRACE_FAVOUR = 3;// 历史选项卡的顶踩记录

	// true表示是从LoginAct中跳转过来的
	public static final String USER_LOGINED_FROM_LOGINACT = "user_logined_from_loginact";
}
