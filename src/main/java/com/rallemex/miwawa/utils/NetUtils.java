/*
 * Posts user-info updates asynchronously through OkHttpClientManager. One overload turns the
 * server's JSON reply into a toast on the given activity; the other sends to the fixed update
 * endpoint and leaves the reply to the caller's callback.
 */
package com.rallemex.miwawa.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
    /**
     * 提交用户信息并用Toast提示结果
     */
    public static void updateUserInfo(final Activity activity, final
    String url, final
    Map<String, String> params) {
        // The params map is passed as the request body of postAsyn, and the callback below handles
        // the reply.
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager
                .ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showSafeToast(activity, e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    String data = "";
                    JSONObject jsonObject = new JSONObject
                            (response);
                    // "data" is optional; when present it carries the server's failure message.
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    // A reply with no "success" key shows no toast at all.
                    if (jsonObject.has("success")) {
                        boolean isSuccess = jsonObject
                                .getBoolean("success");
                        if (isSuccess) {
                            ToastUtils
                                    .showSafeToast
                                            (activity,
                                                    "更新成功");
                        } else {
                            // On failure the server's own message is shown when it is not empty,
                            // otherwise a generic "update failed" text.
                            if (!TextUtils.isEmpty(data)) {
                                ToastUtils
                                        .showSafeToast
                                                (activity,
                                                        data);
                            } else {
                                ToastUtils
                                        .showSafeToast
                                                (activity,
                                                        "更新失败");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or whose "success" is not a boolean, falls
                    // back to the same generic failure toast.
                    ToastUtils.showSafeToast(activity, "更新失败");
                }
            }
        }, params);
    }

    /**
     * 提交用户信息,结果交给传入的回调处理
     */
    public static void updateUserInfo(OkHttpClientManager
                                              .ResultCallback<String> call, final Map<String,
            String> params) {
        // Always posts to UrlConstant.USER_INFO_UPDATE, so the callback sees the raw reply
        // unparsed.
        OkHttpClientManager.postAsyn(UrlConstant.USER_INFO_UPDATE, call, params);
    }
}
