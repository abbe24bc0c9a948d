/*
 * Posts the current userID and sid to the tokenapi endpoint. When the JSON reply has code "1", it
 * saves the reply's ltime through AppSettings and then calls the subclass's onRefreshed. Any other
 * code or a parse failure leaves the stored time unchanged and skips the callback.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 令牌过期时重新取登录令牌（ltime）存入AppSettings，成功后回调onRefreshed
 */
public abstract class TokenRefresher {
	/**
	 * Called only after the new ltime has been saved, so AppSettings.getLoginTime already returns
	 * the fresh value here.
	 */
	public abstract void onRefreshed();

	public void refresh(Context context) {
		String url = ConfigManager.getInstance().getProperties().getProperty("tokenapi", "");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optString yields an empty string when code is missing, so such replies count
					// as failure. getString throws when ltime is absent, and that case ends in the
					// catch.
					if ("1".equals(json.optString("code"))) {
						AppSettings.getInstance().setLoginTime(json.getString("ltime"));
						onRefreshed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userID", UserSession.getUserId());
				map.put("sid", UserSession.getSid());
				return map;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request, "TokenRefresher");
	}
}
