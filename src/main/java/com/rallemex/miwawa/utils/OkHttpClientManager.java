/*
 * Wraps one shared OkHttpClient for form posts, multipart file uploads, a blocking form post and
 * image loading. Async posts go through deliver, which reads the body as a string on OkHttp's
 * thread. It then posts onResponse, or onError through sendFailed, to a main-looper Handler, so
 * callbacks may touch views. A non-2xx status becomes an IOException and is reported through
 * onError, never onResponse. A null param value is sent as an empty string.
 */
package com.rallemex.miwawa.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * OkHttp的封装:表单提交、文件上传和图片显示,回调都在主线程执行
 */
public class OkHttpClientManager {
	/**
	 * A single client serves every call, so they share its connection pool.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Bound to the main looper explicitly, so it posts to the UI thread no matter which thread
	 * loads this class.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static class Param {
		public String key;
		public String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * deliver always hands onResponse a String, so T must be String; a callback of another type
	 * fails with ClassCastException at delivery.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/** 异步提交表单 */
	public static void postAsyn(String url, ResultCallback<?> callback, Param... params) {
		deliver(new Request.Builder().url(url).post(form(params)).build(), callback);
	}

	/**
	 * Entries become Params in the map's iteration order; an empty map posts an empty form.
	 */
	public static void postAsyn(String url, ResultCallback<?> callback, Map<String, String> params) {
		Param[] array = new Param[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			array[i++] = new Param(entry.getKey(), entry.getValue());
		}
		postAsyn(url, callback, array);
	}

	/** 异步上传文件,文件和参数一起以multipart提交 */
	public static void postAsyn(String url, ResultCallback<?> callback, File file, String fileKey,
			Param... params) throws IOException {
		// Checked before any request is made, so a missing file throws to the caller and onError
		// is never called.
		if (!file.isFile()) {
			throw new IOException("file not found: " + file);
		}
		MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Param param : params) {
			// Text fields are added before the file part.
			body.addFormDataPart(param.key, param.value == null ? "" : param.value);
		}
		body.addFormDataPart(fileKey, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		deliver(new Request.Builder().url(url).post(body.build()).build(), callback);
	}

	/** 同步提交表单,返回响应的字符串 */
	public static String postAsString(String url, Param... params) throws IOException {
		// Blocks the calling thread until the reply arrives, so it must be called off the main
		// thread.
		Response response = client.newCall(new Request.Builder().url(url).post(form(params)).build()).execute();
		if (!response.isSuccessful()) {
			throw new IOException("Unexpected code " + response);
		}
		// Only a 2xx reply gets here; the whole body is read into memory.
		return response.body().string();
	}

	/**
	 * Shows no error image, and the declared IOException is printed rather than passed on.
	 */
	public static void displayImage(ImageView view, String url) {
		try {
			displayImage(view, url, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 异步加载图片并显示,失败时显示errorResId(-1表示不显示) */
	public static void displayImage(final ImageView view, String url, final int errorResId) throws IOException {
		// OkHttp calls back on its own thread, so every change to the view below is posted to the
		// main Handler.
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showError();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read even for a failed status. Only a 2xx reply whose bytes decode
				// to a bitmap is shown; a 404 page or a non-image body goes to showError.
				byte[] bytes = response.body().bytes();
				final android.graphics.Bitmap bitmap = response.isSuccessful()
						? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
				if (bitmap == null) {
					showError();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}

			private void showError() {
				// -1 means no error image, so the view keeps what it showed before.
				if (errorResId == -1) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageResource(errorResId);
					}
				});
			}
		});
	}

	private static RequestBody form(Param... params) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Param param : params) {
			// Params ("a","1") and ("b", null) encode as a=1&b=.
			form.add(param.key, param.value == null ? "" : param.value);
		}
		return form.build();
	}

	@SuppressWarnings("unchecked")
	private static void deliver(final Request request, final ResultCallback<?> callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request request, final IOException e) {
				sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// A 500 reply, for example, reaches onError with this message instead of
					// onResponse.
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected code " + response);
					}
					// string() reads the whole body here, off the main thread; only the finished
					// string is posted.
					final String string = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							((ResultCallback<String>) callback).onResponse(string);
						}
					});
				} catch (IOException e) {
					// Bad statuses and body-read failures share the same onError path.
					sendFailed(response.request(), e, callback);
				}
			}
		});
	}

	/**
	 * Failures are posted to the main thread like successes, so onError can update views too.
	 */
	private static void sendFailed(final Request request, final Exception e, final ResultCallback<?> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
