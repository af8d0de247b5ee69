/*
 * Result holder for a teacher login: a success flag and one record. The record has account,
 * department, shop, post and permission fields, all stored as strings.
 */
package com.rallemex.miwawa.bean;

public class TeacherLoginInfoBean {

	public Boolean success;
	public Data data;

	/**
	 * Every value, including createDate and auths, is kept as a raw string.
	 */
	public class Data {
		public String account;
		public String center;
		public String id;
		public String code;
		public String type;
		public String auths;
		public String dept;
		public String status;
		public String duty;
		public String password;
		public String email;
		public String createDate;
		public String deptid;
		public String sex;
		public String mobile;
		public String dbname;
		public String centerid;
		public String invalid;
		public String name;
		public String post;
		public String dburl;
		public String shops;
		public String params;
		public String shopsid;
		public String description;

	}
}
