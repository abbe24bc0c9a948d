/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds, for example 3725 becomes
 * 01:02:05.
 */
package com.obdera.jianshe.phone.exam.widget;

import java.util.Locale;

/**
 * 秒数显示为 时:分:秒
 */
public class TimeFormatter {
	public static String format(int seconds) {
		// Hours are not wrapped at 24, so 90000 becomes 25:00:00. Locale.US keeps the digits ASCII
		// whatever the device locale is.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
