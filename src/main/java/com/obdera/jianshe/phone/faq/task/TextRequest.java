/*
 * Runs a Volley GET whose body is decoded with the response's charset and reduced to a String by a
 * TextParser, which needs no context or key. Parsing runs in parseNetworkResponse on Volley's
 * worker thread, and deliverResponse then hands the String to the listener.
 */
package com.obdera.jianshe.phone.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.jianshe.phone.faq.parser.TextParser;

public class TextRequest extends Request {
	private Response.Listener<String> listener;

	@Override
	protected void deliverResponse(Object response) {

		// Request is raw, so the delivered object is cast back to the String from TextParser.
		notifyListener((String) response);
	}

	public TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener erroListener) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// A decode or parse failure is printed and goes to the error listener.
		String parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				parsed = new TextParser().parse(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// How Volley caches the parsed text follows the response's own cache headers.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void notifyListener(String response) {
		// If the listener is null, the text goes nowhere.
		if (null != listener) {
			listener.onResponse(response);
		}
	}
}
