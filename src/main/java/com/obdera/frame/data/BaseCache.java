/*
 * Stores one refresh timestamp per key in the base_cache preferences. isFresh compares the current
 * time against it using a 30-minute window.
 */
package com.obdera.frame.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 记录各接口数据的刷新时间，半小时内的数据视为新的
 */
public class BaseCache {
	private static final long FRESH_MILLIS = 30 * 60 * 1000L;

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences("base_cache", Context.MODE_PRIVATE);
	}

	public static void update(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).apply();
	}

	public static boolean isFresh(String key) {
		// A key never updated reads as 0, so it is always stale. For example, an update 29 minutes
		// ago gives true and one 30 minutes ago gives false.
		return System.currentTimeMillis() - prefs().getLong(key, 0) < FRESH_MILLIS;
	}
}
