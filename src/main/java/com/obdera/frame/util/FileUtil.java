package com.obdera.frame.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {
	public static void delete(String path) {
		new File(path).delete();
	}
}
