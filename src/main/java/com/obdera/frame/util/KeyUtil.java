/*
 * Derives a 32-character hex key as the MD5 of the package name concatenated with ANDROID_ID, so
 * the same device and package always give the same key.
 */
package com.obdera.frame.util;

import android.content.Context;
import android.provider.Settings;

import com.obdera.frame.crypto.Digest;

/**
 * 本机的视频文件密钥
 */
public class KeyUtil {
	public static String getKey(Context context) {
		return Digest.hash(context.getPackageName()
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
