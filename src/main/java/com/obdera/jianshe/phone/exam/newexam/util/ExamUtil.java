/*
 * Static helpers for the question screens.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obdera.frame.crypto.Digest;
import com.obdera.frame.util.StringUtil;

/**
 * 做题页用的小工具
 */
public class ExamUtil {
	public static boolean hasText(String text) {
		return StringUtil.isNotEmpty(text);
	}

	/**
	 * 图片地址对应的缓存文件名
	 */
	public static String toFileName(String url) {
		return Digest.hash(url);
	}

	/**
	 * Returns {width, height} in pixels from the current display metrics, so the values follow the
	 * current orientation.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
