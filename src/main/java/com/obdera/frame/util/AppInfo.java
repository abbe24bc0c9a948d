/*
 * Reads this package's versionName, returning an empty string when it is null or the lookup
 * throws.
 */
package com.obdera.frame.util;

import android.content.Context;

/**
 * 应用版本信息
 */
public class AppInfo {
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
