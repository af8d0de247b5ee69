package com.rallemex.miwawa.base;

/**
 * 协议的基类,子类负责解析json及提供请求参数
 */
public abstract class BaseProtocol<T> {

	/** 解析json */
	public abstract T paserJson(String json);

	/** 请求参数(字符串形式) */
	public abstract String getParams();

	/** 请求参数(键值对形式) */
	public abstract Object getMapParams();

	/** 缓存用的key */
	public abstract String getKey();

	/** 从网络返回的json中取出结果 */
	public abstract T getResultForDataFromNet(String json);
}
