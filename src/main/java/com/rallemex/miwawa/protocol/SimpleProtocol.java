/*
 * Wraps JSON helpers around BaseProtocol. parse maps JSON onto a given class with Gson, and
 * getResult pulls out the "response" string. Every overridden hook returns null.
 */
package com.rallemex.miwawa.protocol;

import com.google.gson.Gson;
import com.rallemex.miwawa.base.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这类只是用到BaseProtocol中loadData中加载好的json,对Object，String 不进行处理
 */
public class SimpleProtocol<T> extends BaseProtocol<T> {


    @Override
    public T paserJson(String json) {
        return null;
    }

    /**
     * 解析json到传入的Object对象
     */
    public T parse(String json,Class<?> clz) {

        Gson parser = new Gson();
        // The cast to T is unchecked, so a clz that does not match T only fails later, where the
        // result is used as T.
        return (T) parser.fromJson(json, clz);
    }

    /**
     * 取到json中response对应的值
     */
    public String getResult(String json) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Malformed JSON or a missing "response" key throws JSONException, which is printed,
            // and null is returned.
            str = jsonObject.getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public String getParams() {
        return null;
    }

    @Override
    public Object getMapParams() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public T getResultForDataFromNet(String json) {
        return null;
    }
}
