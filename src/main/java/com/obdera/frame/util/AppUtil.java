/*
 * Looks up this package's PackageInfo and version name, and reads the current user id and session
 * token from UserSession.
 */
package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdera.jianshe.phone.app.session.UserSession;

/**
 * 应用信息
 */
public class AppUtil {
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Returning null here lets getVersionName fall back to an empty string.
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Both a missing package and a null versionName map to an empty string.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getUserId(Context context) {
		return UserSession.getUid();
	}

	public static String getSessionToken(Context context) {
		return UserSession.getSid();
	}
}
