/*
 * Rejects any click that arrives within 500 ms of the last accepted click, using static state
 * shared by all callers.
 */
package com.obdera.jianshe.phone.faq.util;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickGuard {
	private static final long INTERVAL = 500;
	private static long lastClick;

	public static synchronized boolean isFastClick() {
		long now = SystemClock.uptimeMillis();
		// Rejected clicks do not move lastClick. For example, clicks at 1000, 1300 and 1600 return
		// false, true and false.
		if (lastClick != 0 && now - lastClick < INTERVAL) {
			return true;
		}
		lastClick = now;
		return false;
	}
}
