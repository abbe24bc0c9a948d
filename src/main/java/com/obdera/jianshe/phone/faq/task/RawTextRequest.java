/*
 * Runs a GET that passes the decoded body text to its listener directly from parseNetworkResponse,
 * on Volley's worker thread, with no parser. It then reports a null success, so Volley's normal
 * delivery step has nothing to pass on.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class RawTextRequest extends Request {
	private Response.Listener<String> listener;
	private Context context;
	private String key;

	@Override
	protected void deliverResponse(Object response) {

		ignoreResult((String) response);
	}

	public RawTextRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener erroListener, Context context, String key) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
		this.key = key;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		if (null != response) {
			try {
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				if (null != listener) {
					// The listener is called here, before and apart from Volley's delivery step.
					listener.onResponse(jsonString);
				}
			} catch (Exception e) {
				// A decoding failure is only printed. Volley still receives a null success, so the
				// error listener is not called.
				e.printStackTrace();
			}
		}
		return Response.success(null,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Receives the null result and does nothing, because the listener was already called during
	 * parsing.
	 */
	protected void ignoreResult(String response) {
	};
}
