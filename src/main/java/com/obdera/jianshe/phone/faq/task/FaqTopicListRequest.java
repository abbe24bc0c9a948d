/*
 * Loads a list of FaqTopic with a Volley GET. The body is decoded with the charset from the
 * response headers and parsed by a FaqTopicParser created with the stored context. The parse runs
 * in parseNetworkResponse on Volley's worker thread, and deliverResponse forwards the list through
 * deliverList.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.parser.FaqTopicParser;

import java.util.List;

public class FaqTopicListRequest extends Request {
	private Response.Listener<List<FaqTopic>> listener;
	private Context context;

	@Override
	protected void deliverResponse(Object response) {

		// The raw Request type means the delivered object is cast back to the parser's list.
		deliverList((List<FaqTopic>) response);
	}

	public FaqTopicListRequest(String url, Response.Listener<List<FaqTopic>> listener,
			Response.ErrorListener erroListener, Context context) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<FaqTopic>> parseNetworkResponse(NetworkResponse response) {
		// A parse failure is printed and goes to the error listener.
		List<FaqTopic> parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				FaqTopicParser parser = new FaqTopicParser(context);
				parsed = parser.parse(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// The response's cache headers determine Volley's caching of the topic list.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void deliverList(List<FaqTopic> list) {
		// If no listener was set, the topics are not passed anywhere.
		if (null != listener) {
			listener.onResponse(list);
		}
	}

}
