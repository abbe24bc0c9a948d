/*
 * Stores the last login name, and optionally a credential string, in a private SharedPreferences
 * file named login_store, reached through the application context. Reads return an empty string
 * when no name was saved, and every call looks the preferences up again.
 */
package com.obdera.jianshe.phone.login.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.jianshe.phone.app.ui.ModelApplication;

/**
 * 记住的账号：上次登录的用户名及其加密凭据
 */
public class LoginStore {
	private static SharedPreferences prefs() {
		return ModelApplication.appContext.getSharedPreferences("login_store", Context.MODE_PRIVATE);
	}

	public static void saveUser(String userName) {
		prefs().edit().putString("userName", userName).apply();
	}

	public static void saveCredential(String userName, String phrase) {
		prefs().edit().putString("userName", userName).putString("credential", phrase).apply();
	}

	public static String getUserName() {
		return prefs().getString("userName", "");
	}
}
