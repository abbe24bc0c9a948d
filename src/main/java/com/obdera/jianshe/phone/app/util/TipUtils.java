/*
 * Fixed hint shown to logged-in users who own no course.
 */
package com.obdera.jianshe.phone.app.util;

/**
 * 提示文字
 */
public class TipUtils {
	/**
	 * 已登录但没有课程时的说明
	 */
	public static String getTipText() {
		return "您还没有购买课程，可到选课中心选购";
	}
}
