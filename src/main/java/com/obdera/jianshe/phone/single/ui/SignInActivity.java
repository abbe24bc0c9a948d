/*
 * Shows the current user's sign-in records as a titled list and puts a sign-in button on the right
 * of the title bar. onCreate wires that button to signIn and then calls loadRecords at once.
 * loadRecords fetches the records for UserSession's uid, turns each CalendarRecord into a
 * JSONObject with "date" and "content" keys and hands them to show, and row reads those same two
 * keys back for each list line. signIn POSTs uid and sid, toasts the server's msg, then reloads
 * the list so a new record appears. Both requests share one error listener and the
 * "SignInActivity" queue tag.
 */
package com.obdera.jianshe.phone.single.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.TitleListActivity;
import com.obdera.jianshe.phone.faq.task.CalendarRecordRequest;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;
import com.obdera.jianshe.phone.single.bean.CalendarRecord;

/**
 * 打卡签到：用户的签到记录，标题栏右侧签到
 */
public class SignInActivity extends TitleListActivity {
	/**
	 * Shared by both requests, so any Volley failure in loading or signing in gives the same short
	 * toast and never calls show.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(SignInActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightButton.setText("签到");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		loadRecords();
	}

	@Override
	protected String getTitleText() {
		return "打卡签到";
	}

	@Override
	protected String[] row(JSONObject item) {
		// The keys must match the ones loadRecords writes; optString returns a default for a
		// missing key instead of throwing.
		return new String[] { item.optString("date"), item.optString("content") };
	}

	private void loadRecords() {
		String url = HomeUrlBuilder.getUrl("HOME_SIGNRECORD_INTERFACE") + "?uid=" + UserSession.getUid();
		BaseApplication.getInstance().addToRequestQueue(new CalendarRecordRequest(url, errorListener,
				new Response.Listener<List<CalendarRecord>>() {
					@Override
					public void onResponse(List<CalendarRecord> records) {
						List<JSONObject> rows = new ArrayList<JSONObject>();
						try {
							// A null list is treated as empty, so show gets no rows and displays
							// its empty-list message.
							for (CalendarRecord r : records == null ? new ArrayList<CalendarRecord>() : records) {
								rows.add(new JSONObject().put("date", r.date).put("content", r.content));
							}
						} catch (JSONException e) {
							// Rethrown unchecked, so a row that cannot be built stops the load
							// rather than being skipped silently.
							throw new IllegalStateException(e);
						}
						show(rows, "还没有签到记录");
					}
				}, this), "SignInActivity");
	}

	private void signIn() {
		StringRequest request = new StringRequest(Request.Method.POST, HomeUrlBuilder.getUrl("HOME_SIGNIN_INTERFACE"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(SignInActivity.this, replyMessage(response), Toast.LENGTH_SHORT).show();
						// The list is reloaded after every reply, including one reporting failure,
						// so it stays in step with the server.
						loadRecords();
					}
				}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", UserSession.getUid());
				params.put("sid", UserSession.getSid());
				return params;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request, "SignInActivity");
	}

	private static String replyMessage(String response) {
		try {
			return new JSONObject(response).optString("msg");
		} catch (JSONException e) {
			// A reply that is not a JSON object gets the fixed failure text instead of the
			// server's message.
			return "签到失败";
		}
	}
}
