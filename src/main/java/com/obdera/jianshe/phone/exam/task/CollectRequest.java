/*
 * Volley request that parses the response body as JSON. An overridable parse hook decides the
 * Boolean result, and subclasses replace that hook.
 */
package com.obdera.jianshe.phone.exam.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答的返回码为"1"时交出true，否则false
 */
public class CollectRequest extends Request<Boolean> {
	private final Response.Listener<Boolean> listener;

	public CollectRequest(int method, Context context, String url, Response.Listener<Boolean> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 regardless of what the response headers say.
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			return Response.success(parse(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure, including bad JSON or a JSONException from a subclass parse, becomes a
			// ParseError for the error listener.
			return Response.error(new ParseError(e));
		}
	}

	protected boolean parse(JSONObject json) throws JSONException {
		// A missing code gives "" and so returns false. A numeric 1 also reads as "1".
		return "1".equals(json.optString("code"));
	}

	@Override
	protected void deliverResponse(Boolean response) {
		listener.onResponse(response);
	}
}
