/*
 * Returns true only when external storage reports the mounted state; a read-only mount reports a
 * different state and gives false.
 */
package com.obdera.frame.util;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class SdCardUtil {
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
