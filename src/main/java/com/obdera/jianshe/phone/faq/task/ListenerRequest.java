/*
 * Generic Volley request base that keeps a listener and a mutable header map. Subclasses supply
 * parseNetworkResponse, and callers add headers by writing into the map that getHeaders returns
 * before the request is queued.
 */
package com.obdera.jianshe.phone.faq.task;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class ListenerRequest<T> extends Request<T> {
	private Response.Listener<T> listener;
	private Map<String, String> headers;

	public ListenerRequest(int method, String url, Response.ErrorListener errorListener,
			Response.Listener<T> listener) {
		super(method, url, errorListener);
		this.listener = listener;
		headers = new HashMap<String, String>();
	}

	@Override
	protected void deliverResponse(T response) {
		// A null listener drops the response.
		if (null != listener) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns the live map rather than a copy, so writes to it reach the outgoing request.
		return headers;
	}

}
