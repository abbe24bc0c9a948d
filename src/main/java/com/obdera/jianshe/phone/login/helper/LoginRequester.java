/*
 * Posts login forms to the login module and turns the JSON reply into Handler messages: 10000
 * after success, 10003 for code "-2", and 10001 for any other code or a network error. On success
 * it copies uid, sid, name, password, signing values and flags into UserSession and AppSettings,
 * remembers the name in LoginStore and sets the push alias. The static bindOpenId links the two
 * login paths: a third-party login stores its openId there, and a later password login sends it
 * along until a success clears it. The static url, parse and post helpers are shared by the other
 * login-module requesters.
 */
package com.obdera.jianshe.phone.login.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.login.entity.LoginResult;
import com.obdera.jianshe.phone.login.store.LoginStore;

/**
 * 登录请求：成功时保存登录状态并发10000，失败发10001，QQ账号未绑定发10003
 */
public class LoginRequester implements Response.Listener<String>, Response.ErrorListener {
	/** QQ登录未绑定时的openId，绑定已有账号时随登录提交 */
	public static String bindOpenId = "";
	private final Context context;
	private final Handler handler;
	/**
	 * Empty by default, so a request made before setUserInfo posts an empty name and password.
	 */
	private String userName = "", password = "";

	public LoginRequester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setUserInfo(String name, String psw) {
		userName = name;
		password = psw;
	}

	public void request() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("passWord", password);
		map.put("openId", bindOpenId);
		post("LOGIN_INTERFACE", map, this, this);
	}

	/** QQ授权后按openId登录 */
	public void requestThird(LoginResult result) {
		// Clears the stored name and password, so after a third-party success save falls back to
		// empty strings unless the reply carries a userName.
		setUserInfo("", "");
		bindOpenId = result.openId;
		Map<String, String> map = new HashMap<String, String>();
		map.put("openId", result.openId);
		map.put("accessToken", result.accessToken);
		post("LOGIN_THIRD_INTERFACE", map, this, this);
	}

	@Override
	public void onResponse(String response) {
		JSONObject o = parse(response);
		String code = o.optString("code");
		if ("1".equals(code)) {
			save(o);
			// Cleared only on success, so after a "-2" reply the openId stays set for the next
			// password login.
			bindOpenId = "";
			handler.sendEmptyMessage(10000);
			// This extra success hook runs only when the requester was built with a LoginActivity.
			if (context instanceof LoginActivity) {
				((LoginActivity) context).onLoginSuccess();
			}
		} else if ("-2".equals(code)) {
			handler.sendEmptyMessage(10003);
		} else {
			// Shows the server's msg when present and the default text otherwise.
			ToastUtil.show(context, o.optString("msg", "登录失败"));
			handler.sendEmptyMessage(10001);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.show(context, "登录失败，请稍后重试");
		handler.sendEmptyMessage(10001);
	}

	private void save(JSONObject o) {
		String uid = o.optString("uid");
		// Prefers the name returned in the reply and falls back to the one that was submitted.
		String name = o.optString("userName", userName);
		UserSession.setLogin(true);
		UserSession.setUid(uid);
		UserSession.setSid(o.optString("sid"));
		UserSession.setUserName(name);
		UserSession.setPassword(password);
		UserSession.setAutoLogin(true);
		// 签名用的登录时间与个人密钥、付费/购课标记，以本次登录返回为准
		AppSettings.getInstance().setLoginTime(o.optString("ltime"));
		AppSettings.getInstance().setPersonalKey(o.optString("pkey"));
		UserSession.setPaidUser(o.optBoolean("paid"));
		UserSession.setBoughtCourse(o.optBoolean("bought"));
		LoginStore.saveUser(name);
		// Sets the uid as the JPush alias for this device.
		JPushInterface.setAlias(context, uid, null);
	}

	public static JSONObject parse(String response) {
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			// A reply that is not valid JSON becomes an empty object, so every optString returns
			// its default and the caller takes its failure branch; for example, the code "" leads
			// to message 10001.
			return new JSONObject();
		}
	}

	/** 登录模块接口地址：loginapi加上config.properties中key对应的接口名 */
	public static String url(String key) {
		Properties p = ConfigManager.getInstance().getProperties();
		// Missing keys count as empty; for example, url("LOGIN_INTERFACE") is the loginapi value
		// followed by the LOGIN_INTERFACE value.
		return p.getProperty("loginapi", "") + p.getProperty(key, "");
	}

	/** POST表单到登录模块接口 */
	public static void post(String key, final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		BaseApplication.getInstance().addToRequestQueue(
				new StringRequest(Request.Method.POST, url(key), listener, errorListener) {
					@Override
					protected Map<String, String> getParams() {
						// Volley sends this map as the form body of the POST.
						return params;
					}
				}, "login");
	}
}
