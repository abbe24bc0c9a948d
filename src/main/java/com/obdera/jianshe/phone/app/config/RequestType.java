package com.obdera.jianshe.phone.app.config;

/**
 * UrlConfig所能拼出的请求类型
 */
public enum RequestType {
	/** 我的账户页面 */
	User_Account,
	/** 退出登录 */
	USER_OUT_LOGIN
}
