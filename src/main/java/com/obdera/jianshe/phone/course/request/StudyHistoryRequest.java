/*
 * Downloads the server's study history and turns the "history" array into StudyRecord objects with
 * Gson. Each record is stored locally and marked as uploaded, and the array is then passed to the
 * listener.
 */
package com.obdera.jianshe.phone.course.request;

import org.json.JSONObject;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;

/**
 * 服务器上的听课记录，保存为已上传的本地记录
 */
public class StudyHistoryRequest extends CourseRequest<Object> {
	public StudyHistoryRequest(String url, Response.Listener<Object> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Object parse(String text, JSONObject json) throws Exception {
		StudyRecord[] records = new Gson().fromJson(json.getJSONArray("history").toString(), StudyRecord[].class);
		for (StudyRecord r : records) {
			// Records are saved one at a time, so if a save throws, the records saved before it
			// stay stored.
			StudyRecordDao.save(r, true);
		}
		return records;
	}
}
