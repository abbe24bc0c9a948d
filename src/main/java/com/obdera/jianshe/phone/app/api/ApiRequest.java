/*
 * Sends form POSTs through the app's request queue and reduces every outcome to one Reply call:
 * the parsed JSON when code is "1", or null plus a message otherwise. start() posts the current
 * uid and sid to the URL that UrlConfig gives for the request type and turns the Reply into an
 * optional RequestCallback. The static post and session helpers work without an instance.
 */
package com.obdera.jianshe.phone.app.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.RequestCallback;
import com.obdera.jianshe.phone.app.config.RequestType;
import com.obdera.jianshe.phone.app.config.UrlConfig;
import com.obdera.jianshe.phone.app.session.UserSession;

/**
 * 接口请求：start()时取当前uid、sid，POST到UrlConfig为该类型拼出的地址
 */
public class ApiRequest<T> {
	/** 回复：code为1时json为回复，否则json为null、error为提示 */
	public interface Reply {
		void on(JSONObject json, String error);
	}

	private final RequestType type;
	private RequestCallback callback;

	public ApiRequest(RequestType type) {
		this.type = type;
	}

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public void start() {
		post(UrlConfig.getInstance().getUrl(type), session(), new Reply() {
			@Override
			public void on(JSONObject json, String error) {
				// With no callback set, the result is dropped. setCallback must run before the
				// reply arrives.
				if (callback == null) {
					return;
				}
				if (json != null) {
					callback.onSuccess();
				} else {
					callback.onError(new Exception(error));
				}
			}
		});
	}

	/** 当前用户的uid、sid */
	public static Map<String, String> session() {
		// UserSession is read on every call, so each request carries the session as it is when the
		// request is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.getUid());
		params.put("sid", UserSession.getSid());
		return params;
	}

	public static void post(String url, final Map<String, String> params, final Reply reply) {
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				JSONObject json = null;
				try {
					json = new JSONObject(s);
				} catch (JSONException e) {
					// 非JSON回复按失败处理
				}
				if (json != null && "1".equals(json.optString("code"))) {
					reply.on(json, null);
				} else {
					// An unparseable body gives the data-error text. A JSON reply with another
					// code gives its msg, or the generic failure text when msg is absent.
					reply.on(null, json == null ? "数据异常" : json.optString("msg", "请求失败"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// Network and HTTP errors all give the connection-failure text, and the
				// VolleyError details are not passed on.
				reply.on(null, "网络连接失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}
}
