/*
 * Fetches the reply time for one board by POSTing a signed set of headers to the answer-time URL,
 * then hands an AnswerTimeCallback a map with "reCallTime" and "classType". On code "1" both
 * values come from the answerHour object. On code "101" the token is refreshed and the whole
 * request runs again. Other codes, JSON errors, Volley errors and header errors all fill "24" and
 * "-101" instead. The request goes on the application-wide Volley queue, so on the normal path the
 * callback runs after loadAnswerTime has returned.
 */
package com.obdera.jianshe.phone.faq.task;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.api.FaqApi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerTimeLoader {
	private FaqApi api = new FaqApi();
	private Context context;
	private AnswerTimeCallback callback;

	public AnswerTimeLoader(Context context, AnswerTimeCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void loadAnswerTime(final String boardId) {
		// Each call creates its own map, and the response and error listeners of this request
		// share it. A retry after a token refresh builds a new one.
		final Map<String, String> answerMap = new HashMap<String, String>();
		// 请求头放在可写的map里，getHeaders返回它
		final Map<String, String> requestHeaders = new HashMap<String, String>();
		String url = api.getAnswerTimeUrl();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							Logger.debug("AuidTimeRequest", code);
							// Any code other than "1" or "101" gets the 24-hour default.
							if ("1".equals(code)) {
								JSONObject json = jsonObject
										.getJSONObject("answerHour");
								String reCallTime = json.optString("answerTime");
								String classType = json.optString("classType");
								answerMap.put("reCallTime", reCallTime);
								answerMap.put("classType", classType);
								callback.onAnswerTime(answerMap);
							} else if ("101".equals(code)) {
								// No callback fires for this response. After the refresh,
								// loadAnswerTime runs again with the same boardId, which gives a
								// new timestamp, pkey and map.
								new TokenRefresher() {

									@Override
									public void onRefreshed() {
										loadAnswerTime(boardId);
									}
								}.refresh(context);
							} else {
								answerMap.put("reCallTime", "24");
								answerMap.put("classType", "-101");
								callback.onAnswerTime(answerMap);
							}
						} catch (JSONException e) {
							// 加载失败，显示回复时间默认为24小时
							answerMap.put("reCallTime", "24");
							answerMap.put("classType", "-101");
							callback.onAnswerTime(answerMap);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 加载失败，显示回复时间默认为24小时
						answerMap.put("reCallTime", "24");
						answerMap.put("classType", "-101");
						callback.onAnswerTime(answerMap);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Returns the same map that is filled after construction, so whatever is added
				// before queuing is what Volley sends.
				return requestHeaders;
			}
		};
		try {
			// getHeaders returns requestHeaders itself, so these puts go straight into the
			// outgoing headers. They must happen before addToRequestQueue.
			Map<String, String> headers = request.getHeaders();
			String appKey = AppSettings.getInstance().getAppKey();
			String ltime = AppSettings.getInstance().getLtime();
			String version = AppInfo.getVersionName(context);
			String time = DateUtil.format(new Date());
			Properties properties = ConfigManager.getInstance().getProperties();
			// pkey is the digest of userId, boardId, time, "1", version, the PERSONAL_KEY3
			// property and appKey, joined in that order. The same time, version and "1" (as
			// platformSource) are also sent as headers, so changing any of them, or the order,
			// changes the digest.
			String pkey = Digest.hash(UserSession.getUserId() + boardId + time
					+ "1" + version
					+ properties.getProperty("PERSONAL_KEY3") + appKey);
			headers.put("ltime", ltime);
			headers.put("boardID", boardId);
			headers.put("pkey", pkey);
			headers.put("platformSource", "1");
			headers.put("time", time);
			headers.put("userID", UserSession.getUserId());
			headers.put("version", version);
		} catch (AuthFailureError e) {
			e.printStackTrace();
			// 加载失败，显示回复时间默认为24小时
			answerMap.put("reCallTime", "24");
			answerMap.put("classType", "-101");
			callback.onAnswerTime(answerMap);
		}
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * The fallback map always pairs classType "-101" with reCallTime "24".
	 */
	public interface AnswerTimeCallback {
		/**
		 * 回调方法 <br>
		 * reCallTime 回复时间<br>
		 * classType 班级 ==> "-101":默认回复时间24小时<br>
		 */
		void onAnswerTime(Map<String, String> answerMap);
	}
}
