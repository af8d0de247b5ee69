// Stand-in for xUtils 2, which no registry here serves: only what the app calls, written from its callers.
// The HTTP work is handed to OkHttp 2.7.5.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/** Loads an image over HTTP and shows it on a view. */
public class BitmapUtils {
	private static final OkHttpClient client = new OkHttpClient();
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/**
	 * Unlike xUtils, whose BitmapUtils keeps loaded bitmaps in memory and disk caches, this stub
	 * fetches the image over the network on every call and keeps nothing.
	 */
	public void display(final View view, String uri) {
		client.newCall(new Request.Builder().url(uri).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				byte[] bytes = response.body().bytes();
				final Bitmap bitmap = response.isSuccessful()
						? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}
}
