/*
 * Holds the fields of a registration form, which RegisterRequester reads directly and posts as
 * userName, passWord, mobile and email.
 */
package com.obdera.jianshe.phone.login.entity;

/**
 * 注册信息
 */
public class RegisterInfo {
	public String email, userName, phone, password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
