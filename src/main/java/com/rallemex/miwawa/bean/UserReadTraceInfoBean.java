/*
 * Result holder for a page of reading-trace rows. Each row merges article fields such as title,
 * summary and counts with comment fields and user and teacher contact details. The four counts are
 * ints and everything else is a string.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class UserReadTraceInfoBean {

	public Boolean success;
	public Data data;

	public class Data {
		public String total;
		public java.util.List<Rows> rows;

		/**
		 * One row combines an article's details with a comment on it, so commentContent and
		 * content are separate fields.
		 */
		public class Rows {
			public String authorName;
			public String articleId;
			public int collectCount;
			public String commentContent;
			public String commentTime;
			public String content;
			public String createTime;
			public int hitCount;
			public String invalid;
			public String nickName;
			public String articleType;
			public String summary;
			public String teacherName;
			public int thumbCount;
			public String id;
			public String userId;
			public int commentCount;
			public String title;
			public String teacherId;
			public String shopId;
			public String shopName;
			public String status;
			public String userIcon;
			public String teacherMobile;
			public String userMobile;

		}
	}
}
