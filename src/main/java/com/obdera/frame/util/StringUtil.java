/*
 * Provides string checks and URL query building. isEmpty treats whitespace-only text as empty, and
 * joinUrl is an alias of buildUrl.
 */
package com.obdera.frame.util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isPhoneNumber(String s) {
		// matches requires the whole string to match, so 12-digit input or input with spaces
		// fails.
		return s != null && s.matches("1\\d{10}");
	}

	/**
	 * 把参数编码后拼到url后面
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Joins with & when url already has a query. For example, "a?x=1" plus {y: "a b"} gives
		// "a?x=1&y=a+b", because URLEncoder encodes a space as +.
		sb.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			try {
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
		return sb.toString();
	}

	public static String joinUrl(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}
}
