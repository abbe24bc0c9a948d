/*
 * Posts a registration form to the login module and reports the result as Handler message 20000 or
 * 20001, with a toast on failure. Callers set the RegisterInfo, and optionally a window token,
 * before calling request. The token is used to close the soft keyboard before the request is sent.
 */
package com.obdera.jianshe.phone.login.helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.login.entity.RegisterInfo;

/**
 * 注册请求：成功发20000，失败发20001
 */
public class RegisterRequester implements Response.Listener<String>, Response.ErrorListener {
	private final Context context;
	private final Handler handler;
	private IBinder windowToken;
	private RegisterInfo info;

	public RegisterRequester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setWindowToken(IBinder windowToken) {
		this.windowToken = windowToken;
	}

	public void setRegisterInfo(RegisterInfo info) {
		this.info = info;
	}

	public void request() {
		// Without a token the keyboard is left as it is.
		if (windowToken != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(windowToken, 0);
		}
		Map<String, String> map = new HashMap<String, String>();
		// setRegisterInfo must be called first, because info is read here with no null check.
		map.put("userName", info.userName);
		map.put("passWord", info.password);
		map.put("mobile", info.phone);
		map.put("email", info.email);
		LoginRequester.post("LOGIN_REGISTER_INTERFACE", map, this, this);
	}

	@Override
	public void onResponse(String response) {
		JSONObject o = LoginRequester.parse(response);
		// Only code "1" counts as success; a reply that is not JSON parses to an empty object and
		// takes the failure branch.
		if ("1".equals(o.optString("code"))) {
			handler.sendEmptyMessage(20000);
		} else {
			ToastUtil.show(context, o.optString("msg", "注册失败"));
			handler.sendEmptyMessage(20001);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.show(context, "注册失败，请稍后重试");
		handler.sendEmptyMessage(20001);
	}
}
