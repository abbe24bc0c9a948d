/*
 * Builds derived paths for downloaded videos: a sibling .key file, and URLs that route a local
 * file path through a fixed proxy base, with a query flag marking encrypted sources.
 */
package com.obdera.frame.util;

import android.net.Uri;

/**
 * 视频文件与本地解密代理地址
 */
public class PathUtil {
	private static final String PROXY = "http://127.0.0.1:12580/";

	/** 下载时留下的密钥文件 */
	public static String getKeyFilePath(String path) {
		return path + ".key";
	}

	public static String getEncryptedSourcePath(String path) {
		return path;
	}

	public static String getProxyUri(String path) {
		// Uri.encode also escapes slashes, so the whole file path becomes one segment after the
		// proxy base.
		return PROXY + Uri.encode(path);
	}

	public static String getEncryptedProxyUri(String path) {
		return getProxyUri(path) + "?encrypted=1";
	}
}
