/*
 * Fetches a courseware's progress value from the reply's progress field.
 */
package com.obdera.jianshe.phone.course.request;

import org.json.JSONObject;

import android.content.Context;

import com.android.volley.Response;

/**
 * 课件的学习进度（0到1）
 */
public class CwareProgressRequest extends CourseRequest<Double> {
	public CwareProgressRequest(Context context, String url, Response.Listener<Double> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Double parse(String text, JSONObject json) throws Exception {
		// A missing or non-numeric progress throws and reaches the error listener as a ParseError.
		return json.getDouble("progress");
	}
}
