/*
 * Deletes single files or whole directory trees depth-first, children before the parent, and
 * creates directory paths together with missing parents.
 */
package com.obdera.frame.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {
	/**
	 * 删除文件，或连同内容删除目录
	 */
	public static void delete(String path) {
		delete(new File(path));
	}

	public static void deleteDir(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, so the same method handles both files and
		// directories.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void makeDirs(String path) {
		new File(path).mkdirs();
	}
}
