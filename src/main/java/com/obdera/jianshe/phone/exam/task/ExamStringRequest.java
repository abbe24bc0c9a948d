/*
 * Plain Volley GET string request to the given URL, with its listeners.
 */
package com.obdera.jianshe.phone.exam.task;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 题库接口的GET请求
 */
public class ExamStringRequest extends StringRequest {
	public ExamStringRequest(Context context, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
