/*
 * Resolves the video download directory under the app's internal files directory, using the
 * downloadpath config value or "download" by default. The directory itself is not created here.
 */
package com.obdera.frame.util;

import java.io.File;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;

/**
 * 本地存储位置
 */
public class StorageUtil {
	/**
	 * 视频下载目录：应用文件目录下配置项downloadpath
	 */
	public static String getDownloadPath(Context context) {
		return new File(context.getFilesDir(),
				ConfigManager.getInstance().getProperties().getProperty("downloadpath", "download")).getPath();
	}
}
