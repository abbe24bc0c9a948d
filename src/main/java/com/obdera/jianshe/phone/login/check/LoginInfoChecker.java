/*
 * Sends a user name to the login module's name-check endpoint and hands the trimmed server reply
 * to a RequestCallback; it also reads back the last saved login name. The user name and the
 * callback are kept in fields between calls, so each checkUserName overload posts whatever the
 * other setter stored earlier. A reply that arrives with no callback set is dropped.
 */
package com.obdera.jianshe.phone.login.check;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.jianshe.phone.faq.ui.widget.RequestCallback;
import com.obdera.jianshe.phone.login.helper.LoginRequester;
import com.obdera.jianshe.phone.login.model.LoginRequest;
import com.obdera.jianshe.phone.login.store.LoginStore;

/**
 * 用户名校验（服务器返回"-2"表示该用户名已注册）与记住的账号
 */
public class LoginInfoChecker implements Response.Listener<String>, Response.ErrorListener {
	/**
	 * Set by init and posted as "userName" by check, so a check made before any init sends null.
	 */
	private String userName;
	private RequestCallback<String> callback;

	public LoginInfoChecker(Context context) {
	}

	public void init(Context context, String userName) {
		this.userName = userName;
	}

	public void setCallback(RequestCallback<String> callback) {
		this.callback = callback;
	}

	/**
	 * Does not touch the callback: call setCallback first, or the reply is discarded.
	 */
	public void checkUserName(Context context, String userName) {
		init(context, userName);
		check();
	}

	/**
	 * Reuses the user name from an earlier init call.
	 */
	public void checkUserName(RequestCallback<String> callback) {
		setCallback(callback);
		check();
	}

	private void check() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		LoginRequester.post("LOGIN_CHECKNAME_INTERFACE", map, this, this);
	}

	@Override
	public void onResponse(String response) {
		if (callback != null) {
			// Trimmed so that a reply such as "-2\n" still compares equal to "-2".
			callback.onSuccess(response.trim());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (callback != null) {
			callback.onFailure();
		}
	}

	/** 上次登录的账号，没有时为null */
	public LoginRequest getSavedUser() {
		String name = LoginStore.getUserName();
		// LoginStore returns "" when no name was saved, and that case maps to null here.
		if (name.length() == 0) {
			return null;
		}
		LoginRequest request = new LoginRequest();
		request.setUserName(name);
		return request;
	}
}
