/*
 * Base for course API GET requests that parse the reply on Volley's worker thread. The reply's
 * code field decides whether the text goes to the subclass's parse or a null result is delivered.
 */
package com.obdera.jianshe.phone.course.request;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 课堂接口的GET请求：code为"1"时在后台线程解析并保存回复，否则交给监听者null
 */
public abstract class CourseRequest<T> extends Request<T> {
	private final Response.Listener<T> listener;

	public CourseRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		// Network caching is turned off, so every request goes to the server.
		setShouldCache(false);
	}

	protected abstract T parse(String text, JSONObject json) throws Exception;

	/**
	 * 回复的code不为"1"
	 */
	protected void onFail(String code) {
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String text = new String(response.data, "UTF-8");
			JSONObject json = new JSONObject(text);
			String code = json.optString("code");
			// Any code other than "1", including a missing one, calls onFail and then delivers
			// null through the success path, so listeners must handle null.
			if (!"1".equals(code)) {
				onFail(code);
				return Response.success(null, null);
			}
			// Runs on Volley's worker thread, so a subclass's parse may write to the database.
			return Response.success(parse(text, json), null);
		} catch (Exception e) {
			// Bad UTF-8, invalid JSON or an exception from parse becomes a ParseError for the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
