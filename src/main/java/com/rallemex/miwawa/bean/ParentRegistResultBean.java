/*
 * Result of a parent registration: a success flag, a data string carrying the server message, and
 * a userType string.
 */
package com.rallemex.miwawa.bean;

public class ParentRegistResultBean {

	/**
	 * success : false
	 * data : 您注册的手机号码已存在！
	 * userType : 1(0:家长，1：老师)
	 */
	public java.lang.String data;
	public java.lang.Boolean success;
	public java.lang.String userType;
	
	@Override
	public String toString() {
		// The printed label is ParentLoginErrorInfoBean, so log output carries that name.
		return "ParentLoginErrorInfoBean [data=" + data + ", userType="
				+ userType + ", success=" + success + "]";
	}
	
	
}
