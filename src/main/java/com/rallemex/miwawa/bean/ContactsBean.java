/*
 * Result holder for a page of contact rows with account, department, shop and user fields. Every
 * field is a string, including ids and status.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class ContactsBean {

	public Boolean success;
	public Data data;


	public class Data {

		public String total;
		/**
		 * Elements are instances of the inner Rows class, so each belongs to an enclosing Data
		 * object.
		 */
		public java.util.List<Rows> rows;

		public class Rows {

			public String account;
			public String center;
			public String id;
			public String dept;
			public String mobile;
			public String invalid;
			public String params;
			public String email;
			public String name;
			public String status;
			public String password;
			public String dbname;
			public String userid;
			public String deptid;
			public String shops;
			public String shopsid;
			public String username;
		}
	}


}
