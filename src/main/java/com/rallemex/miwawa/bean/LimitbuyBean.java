/*
 * Holder for a product list response: a status string, a count and the product list. Each product
 * has an int id, a picture path, a name, two int prices and an int leftTime. The doc comments give
 * sample values for each key.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class LimitbuyBean {

	/**
	 * response : success
	 * productList : [{"id":1,"pic":"defaultImg/fish1.png","name":"钮扣洗衣机","price":199,"limitPrice":149,"leftTime":10},{"id":2,"pic":"defaultImg/fish1.png","name":"MISTTAR冰箱","price":199,"limitPrice":149,"leftTime":10},{"id":3,"pic":"defaultImg/fish1.png","name":"PHL微波炉","price":256,"limitPrice":129,"leftTime":10},{"id":4,"pic":"defaultImg/fish1.png","name":"赛的气热水器","price":198,"limitPrice":149,"leftTime":10},{"id":5,"pic":"defaultImg/fish1.png","name":"APS电烤箱","price":185,"limitPrice":149,"leftTime":10},{"id":6,"pic":"defaultImg/fish1.png","name":"SK拖把","price":145,"limitPrice":149,"leftTime":10}]
	 * listCount : 6
	 */
	public String response;
	/**
	 * Count sent alongside productList; nothing here keeps it equal to productList.size().
	 */
	public int listCount;
	/**
	 * id : 1
	 * pic : defaultImg/fish1.png
	 * name : 钮扣洗衣机
	 * price : 199
	 * limitPrice : 149
	 * leftTime : 10
	 */
	public List<ProductList> productList;

	public class ProductList {
		public int id;
		public String pic;
		public String name;
		/**
		 * Whole-number prices; any fractional values in a response would not fit these int fields.
		 */
		public int price;
		public int limitPrice;
		public int leftTime;
	}
}
