/*
 * Each map becomes one JSON object in the array, in list order.
 */
package com.obdera.jianshe.phone.exam.param;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 键值表列表转成JSON数组文本
 */
public class JsonBuilder {
	public static String toJsonArray(List<Map<String, String>> list) {
		return new JSONArray(list).toString();
	}
}
