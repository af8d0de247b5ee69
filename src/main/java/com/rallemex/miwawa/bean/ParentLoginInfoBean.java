/*
 * Result holder for a parent login: a success flag and the user record. Both classes override
 * toString, and the outer one embeds the output of Data.toString, so printing the bean lists every
 * field of the record.
 */
package com.rallemex.miwawa.bean;

public class ParentLoginInfoBean {

	public Boolean success;
	public Data data;

	@Override
	public String toString() {
		// String concatenation calls data's own toString, or prints "null" when data is absent.
		return "ParentLoginInfoBean [success=" + success + ", data=" + data
				+ "]";
	}

	public class Data {

		public String createTime;
		public String sex;
		public String status;
		public String password;
		public String id;
		public String picture;
		public String invalid;
		public String email;
		public String nickName;
		public String shopId;
		public String shopName;
		public String dbname;
		public String mobile;

		@Override
		public String toString() {
			// Lists all thirteen fields in declaration order.
			return "Data [createTime=" + createTime + ", sex=" + sex
					+ ", status=" + status + ", password=" + password + ", id="
					+ id + ", picture=" + picture + ", invalid=" + invalid
					+ ", email=" + email + ", nickName=" + nickName
					+ ", shopId=" + shopId + ", shopName=" + shopName
					+ ", dbname=" + dbname + ", mobile=" + mobile + "]";
		}
		
	}
}
