/*
 * Holder for the home screen data: a response status string and a list of topics. Each topic has
 * an int id, a picture path and a title, matching the sample keys in the doc comments.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class HomeBean {

	/**
	 * response : success
	 * homeTopic : [{"id":1,"title":"米娃娃优惠券","pic":"defaultImg/homeDetailDefault.png"},{"id":2,"title":"米娃娃活动促销","pic":"defaultImg/homeDetailDefault.png"},{"id":3,"title":"米娃娃汉化包","pic":"defaultImg/homeDetailDefault.png"},{"id":4,"title":"商家折扣券","pic":"defaultImg/homeDetailDefault.png"},{"id":5,"title":"积分限时兑换","pic":"defaultImg/homeDetailDefault.png"},{"id":6,"title":"附近的商圈","pic":"defaultImg/homeDetailDefault.png"},{"id":7,"title":"我的优惠券","pic":"defaultImg/homeDetailDefault.png"},{"id":8,"title":"夏日狂欢季","pic":"defaultImg/homeDetailDefault.png"},{"id":9,"title":"积分换购","pic":"defaultImg/homeDetailDefault.png"}]
	 */
	public String response;
	/**
	 * id : 1
	 * pic : defaultImg/homeDetailDefault.png
	 * title : 米娃娃优惠券
	 */
	public List<HomeTopic> homeTopic;

	/**
	 * Inner, non-static class, so a created instance is tied to an enclosing HomeBean.
	 */
	public class HomeTopic {
		public int id;
		public String pic;
		public String title;
	}
}
