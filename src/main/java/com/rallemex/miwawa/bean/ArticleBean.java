/*
 * Result holder for a page of article rows. Each row carries titles, owner ids and names, counts
 * and status. The counts are ints and the ids and times are strings.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class ArticleBean {

	public Boolean success;
	public Data data;

	public class Data {

		public String total;

		public List<Rows> rows;

		public class Rows {
			/**
			 * 数据类型（0：文章、1：活动、2：商品）
			 */
			public int dataType = 0;
			/**
			 * 20:活动 30:文章
			 */
			public String articleType;
			/**
			 * 文章标题
			 */
			public String title;
			/**
			 * 机构id
			 */
			public String shopId;
			/**
			 * 老师id
			 */
			public String teacherId;
			/**
			 * 收藏数
			 */
			public int collectCount;
			/**
			 * 文章概要
			 */
			public String summary;
			/**
			 * 创建时间
			 */
			public String createTime;
			/**
			 * 点击数
			 */
			public int hitCount;
			/**
			 * 图片
			 */
			public String picture;
			/**
			 * 点赞数
			 */
			public int thumbCount;
			/**
			 * 文章类型数据标题
			 */
			public String dataTitle;
			/**
			 * 文章id
			 */
			public String id;
			/**
			 * 老师姓名
			 */
			public String teacherName;
			/**
			 * 机构名称
			 */
			public String shopName;
			/**
			 * 评论数
			 */
			public int commentCount;
			/**
			 * 是否删除
			 */
			public String invalid;
			/**
			 * 状态
			 */
			public String status;
			/**
			 * Int field with no matching description in the documented key list above.
			 */
			public int dataImg;

		}
	}
}
