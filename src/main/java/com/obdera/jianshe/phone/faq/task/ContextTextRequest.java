/*
 * Runs a Volley GET whose body is decoded with the response's charset and then reduced to a String
 * by a ContextTextParser built from the stored context and key. The parse runs on Volley's worker
 * thread. deliverResponse later passes the String on to the listener.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.jianshe.phone.faq.parser.ContextTextParser;

public class ContextTextRequest extends Request {
	private Response.Listener<String> listener;
	private Context context;
	private String key;

	@Override
	protected void deliverResponse(Object response) {

		// Request is raw, so the parsed object is cast back to the String that ContextTextParser
		// produced.
		notifyListener((String) response);
	}

	public ContextTextRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener erroListener, Context context, String key) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
		this.key = key;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// A decode or parse failure is printed and goes to the error listener.
		String parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				parsed = new ContextTextParser(context, key).parse(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// The cache headers from the response control Volley's caching of the parsed text.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void notifyListener(String response) {
		// A null listener means the text is ignored.
		if (null != listener) {
			listener.onResponse(response);
		}
	}
}
