/*
 * Posts the current param string as a form field to a configured analysis endpoint on a
 * main-looper handler, first after delay milliseconds and then every delay milliseconds. start()
 * removes any pending run before posting, so calling it again restarts the countdown instead of
 * adding a second schedule. stop() cancels the pending run. Each run re-reads the endpoint from
 * ConfigManager and only logs the reply or error.
 */
package com.obdera.frame.analysis;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;

/**
 * 登录后定时上传统计参数；可重复start，每次重新计时
 */
public class AnalysisThread implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The default is two minutes (120000 ms). setDelay changes later posts but not the run already
	 * queued.
	 */
	private long delay = 120000L;
	private String param = "";

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setParam(String param) {
		this.param = param == null ? "" : param;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, delay);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		String url = ConfigManager.getInstance().getProperties().getProperty("analysisapi", "")
				+ ConfigManager.getInstance().getProperties().getProperty("ANALYSIS_INTERFACE", "");
		// Takes a snapshot of param so that a later setParam does not alter the body of a request
		// already handed to the queue.
		final String sent = param;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info("AnalysisThread", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error("AnalysisThread", String.valueOf(error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("param", sent);
				return map;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request, "AnalysisThread");
		// Reschedules whatever the request's outcome, so the loop keeps going until stop() removes
		// it.
		handler.postDelayed(this, delay);
	}
}
