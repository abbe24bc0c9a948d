/*
 * Returns one fixed hex color string as the app's theme color.
 */
package com.obdera.frame.theme;

/**
 * 主题色
 */
public class ThemeColor {
	private static final String COLOR = "#1E88E5";

	public static String getColor() {
		return COLOR;
	}
}
