// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
// The HTTP work is handed to OkHttp 2.7.5.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Sends requests off the main thread and calls back on the main thread. */
public class HttpUtils {
	private static final OkHttpClient sharedClient = new OkHttpClient();
	private final OkHttpClient client;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		client = sharedClient;
	}

	public HttpUtils(int connectTimeoutMillis) {
		client = sharedClient.clone();
		client.setConnectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request.
	 */
	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** Posts the params' body parameters as a form; a GET sends none. */
	public <T> void send(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		Request.Builder builder = new Request.Builder().url(url);
		if (method == HttpMethod.POST) {
			FormEncodingBuilder form = new FormEncodingBuilder();
			if (params != null) {
				for (String[] param : params.getBodyParams()) {
					form.add(param[0], param[1] == null ? "" : param[1]);
				}
			}
			builder.post(form.build());
		}
		enqueue(builder.build(), null, callBack);
	}

	/** Saves the reply's body at targetPath and hands back that file. */
	public void download(String url, String targetPath, RequestCallBack<File> callBack) {
		// Buffers the whole body in memory and cannot resume a download, unlike xUtils.
		enqueue(new Request.Builder().url(url).build(), new File(targetPath), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void enqueue(Request request, final File target, final RequestCallBack<T> callBack) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail(new HttpException(e), String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.body().close();
					fail(new HttpException(response.code() + " " + response.message()), response.message());
					return;
				}
				final Object result;
				try {
					if (target == null) {
						result = response.body().string();
					} else {
						target.getAbsoluteFile().getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(target);
						try {
							out.write(response.body().bytes());
						} finally {
							out.close();
						}
						result = target;
					}
				} catch (IOException e) {
					fail(new HttpException(e), String.valueOf(e.getMessage()));
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			}

			private void fail(final HttpException error, final String msg) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, msg);
					}
				});
			}
		});
	}
}
