/*
 * Holds a login form's user name and password; getSavedUser fills in only the name and leaves the
 * password null.
 */
package com.obdera.jianshe.phone.login.model;

/**
 * 登录表单：用户名与密码
 */
public class LoginRequest {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
