/*
 * Loads one FaqDetail with a Volley GET. The body is decoded using the charset from the response
 * headers and handed to a FaqDetailParser made with the stored context. Parsing happens in
 * parseNetworkResponse on Volley's worker thread, and deliverResponse then forwards the result to
 * the listener.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.jianshe.phone.faq.bean.FaqDetail;
import com.obdera.jianshe.phone.faq.parser.FaqDetailParser;

public class FaqDetailRequest extends Request {
	private Response.Listener<FaqDetail> listener;
	private Context context;

	@Override
	protected void deliverResponse(Object response) {
		// Because Request is raw, the delivered object is cast back to the FaqDetail returned by
		// the parser.
		notifyListener((FaqDetail) response);
	}

	public FaqDetailRequest(String url, Response.Listener<FaqDetail> listener,
			Response.ErrorListener erroListener, Context context) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<FaqDetail> parseNetworkResponse(NetworkResponse response) {
		// Any decode or parse failure is printed and goes to the error listener.
		FaqDetail parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				FaqDetailParser parser = new FaqDetailParser(context);
				parsed = parser.parse(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// Volley's cache entry for this result is derived from the response's own cache headers.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void notifyListener(FaqDetail response) {
		// When no listener was given, the detail is discarded.
		if (null != listener) {
			listener.onResponse(response);
		}
	}
}
