/*
 * Holder for recent contacts, where data is a list of records directly and has no total or rows
 * wrapper. Each record has the same fields as MessageListBean rows.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class RecentContactsBean {

	public java.lang.Boolean success;
	/**
	 * Unlike the paged beans, this list is the data value itself.
	 */
	public java.util.List<Data> data;


	public class Data {
		public java.lang.String content;
		public java.lang.String teacherName;
		public java.lang.String shopId;
		public java.lang.String shopName;
		public java.lang.String senderId;
		public java.lang.String receiverId;
		public java.lang.String id;
		public java.lang.String createTime;
		public java.lang.String invalid;
		public java.lang.String userId;
		public java.lang.String teacherId;
		public java.lang.String status;
		public java.lang.String userIcon;
		public java.lang.String nickName;
	}
}
