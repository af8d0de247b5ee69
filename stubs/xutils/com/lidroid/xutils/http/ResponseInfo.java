// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * Holds only the result, unlike xUtils, which also keeps the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
