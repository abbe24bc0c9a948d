/*
 * Lets the host of the login page react to a submitted form, a password-recovery request and a
 * finished third-party login.
 */
package com.obdera.jianshe.phone.login.helper;

import com.obdera.jianshe.phone.login.entity.LoginResult;
import com.obdera.jianshe.phone.login.model.LoginRequest;

/**
 * 登录页面（LoginView的宿主）实现的回调
 */
public interface LoginCallback {
	void onLoginSubmit(LoginRequest request);

	void onGetBackPassword();

	void onThirdPartyLogin(LoginResult result);
}
