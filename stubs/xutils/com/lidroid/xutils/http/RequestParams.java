// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Body parameters, posted as a form in the order they were added. */
public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	/**
	 * Takes strings only, unlike xUtils, which also takes files here.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
