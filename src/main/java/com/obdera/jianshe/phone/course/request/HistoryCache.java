/*
 * Builds the cache key for the study-history endpoint by passing name, context and extra straight
 * to CacheKeyBuilder.build.
 */
package com.obdera.jianshe.phone.course.request;

import android.content.Context;

/**
 * 听课记录接口地址，同CacheKeyBuilder（uid取当前用户）
 */
public class HistoryCache {
	public static String getUrl(String name, Context context, String uid, String extra) {
		return CacheKeyBuilder.build(name, context, extra);
	}
}
