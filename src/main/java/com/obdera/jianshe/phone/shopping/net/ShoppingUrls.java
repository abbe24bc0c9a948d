/*
 * Builds shopping API URLs by joining the configured shoppingapi base with the path stored under
 * each interface key, then passing the parameters to StringUtil.buildUrl.
 */
package com.obdera.jianshe.phone.shopping.net;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 选课接口地址
 */
public class ShoppingUrls {
	private static String url(String key, Map<String, String> params) {
		Properties p = ConfigManager.getInstance().getProperties();
		// A missing key makes getProperty return null, which string concatenation turns into the
		// text "null".
		return StringUtil.buildUrl(p.getProperty("shoppingapi") + p.getProperty(key), params);
	}

	public static String getMajorUrl(String userId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", userId);
		return url("SHOPPING_MAJOR_INTERFACE", params);
	}

	/**
	 * userId为null时不传
	 */
	public static String getCourseUrl(int majorId, String userId) {
		// LinkedHashMap hands the parameters over in insertion order, so majorId is passed before
		// userId.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("majorId", String.valueOf(majorId));
		if (userId != null) {
			params.put("userId", userId);
		}
		return url("SHOPPING_COURSE_INTERFACE", params);
	}
}
