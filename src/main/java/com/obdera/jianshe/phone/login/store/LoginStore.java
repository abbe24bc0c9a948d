package com.obdera.jianshe.phone.login.store;

import android.content.Context;

import com.obdera.jianshe.phone.app.ui.ModelApplication;

/**
 * 记住的账号：最近的用户名和加密后的登录凭据
 */
public class LoginStore {
	public static void saveCredential(String userName, String encryptedPhrase) {
		ModelApplication.appContext.getSharedPreferences("login_store", Context.MODE_PRIVATE).edit()
				.putString("userName", userName).putString("credential", encryptedPhrase).apply();
	}
}
