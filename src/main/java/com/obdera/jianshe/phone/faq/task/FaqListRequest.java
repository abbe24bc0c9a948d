/*
 * Loads a list of FaqItem with a Volley GET. The body is decoded with the response's charset and
 * parsed by a FaqListParser built from the stored context, key and FaqFilter, so those three shape
 * which items come back. Parsing runs on Volley's worker thread, and deliverResponse then hands
 * the list through deliverList to the listener.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.jianshe.phone.faq.base.FaqFilter;
import com.obdera.jianshe.phone.faq.bean.FaqItem;
import com.obdera.jianshe.phone.faq.parser.FaqListParser;

import java.util.List;

public class FaqListRequest extends Request {
	private Response.Listener<List<FaqItem>> listener;
	private Context context;
	private String key;
	private FaqFilter filter;

	@Override
	protected void deliverResponse(Object response) {

		// Request is raw, so the delivered object is cast back to the list the parser returned.
		deliverList((List<FaqItem>) response);
	}

	public FaqListRequest(String url, Response.Listener<List<FaqItem>> listener,
			Response.ErrorListener erroListener, Context context, String key, FaqFilter filter) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
		this.key = key;
		this.filter = filter;
	}

	@Override
	protected Response<List<FaqItem>> parseNetworkResponse(NetworkResponse response) {
		// A decode or parse failure is printed and goes to the error listener.
		List<FaqItem> parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				// A new parser is built on every parse, with the same key and filter given to the
				// constructor.
				parsed = new FaqListParser(context, key, filter).parse(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// Cache headers taken from the response decide how Volley caches this list.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 回调数据
	 */
	protected void deliverList(List<FaqItem> list) {
		// A null listener makes delivery a no-op.
		if (null != listener) {
			listener.onResponse(list);
		}
	}

}
