/*
 * Turns a sign-in record response into CalendarRecord objects, reading date and content from each
 * entry.
 */
package com.obdera.jianshe.phone.faq.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.obdera.jianshe.phone.single.bean.CalendarRecord;

/**
 * 解析签到记录：{"code":"1","recordList":[{"date":"…","content":"…"}]}；code不为1时为空列表
 */
public class CalendarRecordParser {
	public CalendarRecordParser(Context context) {
	}

	public List<CalendarRecord> parse(String json) throws JSONException {
		List<CalendarRecord> list = new ArrayList<CalendarRecord>();
		JSONObject obj = new JSONObject(json);
		// optJSONArray gives null when recordList is missing or is not an array.
		JSONArray array = obj.optJSONArray("recordList");
		// Entries are read only when code is the string "1" and the array exists; otherwise the
		// result is empty rather than null.
		if ("1".equals(obj.optString("code")) && array != null) {
			for (int i = 0; i < array.length(); i++) {
				CalendarRecord record = new CalendarRecord();
				// optString gives "" for a missing field, so records never hold null.
				record.date = array.getJSONObject(i).optString("date");
				record.content = array.getJSONObject(i).optString("content");
				list.add(record);
			}
		}
		return list;
	}
}
