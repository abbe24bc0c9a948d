/*
 * Runs a Volley GET whose body is decoded with the charset named in the response headers and
 * parsed by CalendarRecordParser into a list of CalendarRecord. Parsing happens in
 * parseNetworkResponse on Volley's worker thread. Volley then passes the parsed object to
 * deliverResponse, which forwards it through deliverList to the listener.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;
import com.obdera.jianshe.phone.faq.parser.CalendarRecordParser;
import com.obdera.jianshe.phone.single.bean.CalendarRecord;

import java.util.List;

public class CalendarRecordRequest extends Request {
	private Response.Listener<List<CalendarRecord>> listener;
	private Context context;

	@Override
	protected void deliverResponse(Object response) {

		// Request is used raw here, so the object is cast back. It is whatever
		// parseNetworkResponse put into Response.success.
		deliverList((List<CalendarRecord>) response);
	}

	public CalendarRecordRequest(String url, Response.ErrorListener erroListener,
			Response.Listener<List<CalendarRecord>> listener, Context context) {
		super(Method.GET, url, erroListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<CalendarRecord>> parseNetworkResponse(NetworkResponse response) {
		// A parse failure is logged at debug level and goes to the error listener.
		List<CalendarRecord> parsed = null;
		if (null != response) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				parsed = new CalendarRecordParser(context).parse(jsonString);
			} catch (Exception e) {
				Logger.debug("GetCalendarRecordRequest", "网络数据解析异常");
				return Response.error(new ParseError(e));
			}
		}
		// The response's cache headers decide how Volley caches this parsed list.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 回调数据
	 */
	protected void deliverList(List<CalendarRecord> list) {
		// With no listener the list is dropped without notice.
		if (null != listener) {
			listener.onResponse(list);
		}
	}

}
