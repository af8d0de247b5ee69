// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
