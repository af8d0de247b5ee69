/*
 * Result holder for a page of message rows. Each row has sender and receiver ids, content, time,
 * and teacher, shop and user details, all as strings.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class MessageListBean {

	public Boolean success;
	public Data data;

	public  class Data {

		public String total;
		/**
		 * Rows sit under data.rows, one level deeper than in RecentContactsBean.
		 */
		public java.util.List<Rows> rows;

		public  class Rows {

			public String content;
			public String teacherName;
			public String shopId;
			public String shopName;
			public String senderId;
			public String receiverId;
			public String id;
			public String createTime;
			public String invalid;
			public String userId;
			public String teacherId;
			public String status;
			public String userIcon;
			public String nickName;
		}
	}
}
