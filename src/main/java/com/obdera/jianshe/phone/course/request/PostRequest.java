/*
 * A Volley POST request whose form body comes from the public params map. Callers fill the map
 * before queueing the request, because Volley reads getParams() when it encodes the body.
 */
package com.obdera.jianshe.phone.course.request;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * POST表单请求，调用方向getParams()返回的表中填参数
 */
public class PostRequest extends StringRequest {
	public final Map<String, String> params = new HashMap<String, String>();

	public PostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
