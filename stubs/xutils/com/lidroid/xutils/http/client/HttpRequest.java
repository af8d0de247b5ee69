// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST, unlike xUtils.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
