/*
 * Result holder for a success flag and one page of rows. Each row is a record with address,
 * contact and status fields, all kept as strings.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class AgencyInfoBean {

	public Boolean success;
	public Data data;

	public class Data {
		/**
		 * Row count as sent in the response, stored as a string rather than a number.
		 */
		public String total;
		public List<Rows> rows;

		public class Rows {
			public String invalid;
			public String dbname;
			public String regionid;
			public String address;
			public String star;
			public String code;
			public String name;
			public String id;
			public String zipcode;
			public String mobile;
			public String telphone;
			public String status;
			public String keeper;

		}
	}
}
