/*
 * Application singleton that holds the app-wide Volley request queue. getInstance returns the
 * instance set in onCreate, so it is null before the application is created. Requests are added
 * with a tag, and cancelPendingRequests cancels every queued request that carries that tag.
 */
package com.obdera.frame.activity;

import android.app.Application;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.db.DatabaseManager;

/**
 * 应用基类：持有全局实例与Volley请求队列
 */
public class BaseApplication extends Application {
	/**
	 * 账号域名后缀，决定书店名称等站点差异
	 */
	public static String domain = "@site-d.example";
	/**
	 * 与domain是同一个值
	 */
	public static String domainSuffix = domain;

	private static BaseApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DatabaseManager.reset();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// The queue is created on first use, from the application context.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// A null or empty tag becomes "BaseApplication", so untagged requests can still be
		// canceled together under that tag.
		request.setTag(tag == null || tag.length() == 0 ? "BaseApplication" : tag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		addToRequestQueue(request, null);
	}

	public <T> void addRequest(Request<T> request, String tag) {
		addToRequestQueue(request, tag);
	}

	public <T> void addRequest(Request<T> request) {
		addToRequestQueue(request, null);
	}

	public void cancelPendingRequests(Object tag) {
		// If no request was ever queued, no queue exists and there is nothing to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Volley的响应缓存
	 */
	public Cache getCacheManager() {
		return getRequestQueue().getCache();
	}
}
