/*
 * Clears the image loader's memory cache, then deletes every file under the internal and external
 * cache directories, recursing into subdirectories but keeping the directories themselves. init
 * must run first so that context is set.
 */
package com.obdera.frame.cache;

import java.io.File;
import java.io.IOException;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存：图片内存缓存和缓存目录中的文件（目录保留）
 */
public class CacheUtil {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void clearAll() throws IOException {
		ImageLoader.getInstance().clearMemoryCache();
		clear(context.getCacheDir());
		clear(context.getExternalCacheDir());
	}

	private static void clear(File dir) throws IOException {
		// A null directory, or one whose listing returns null, is skipped without error.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clear(f);
			} else if (!f.delete()) {
				throw new IOException("无法删除 " + f);
			}
		}
	}
}
