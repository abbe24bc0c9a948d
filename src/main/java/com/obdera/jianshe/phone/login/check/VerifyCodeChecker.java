/*
 * Keeps the last code issued for a phone number in static fields shared by every instance. A code
 * is accepted only when both the code and the phone match that last pair.
 */
package com.obdera.jianshe.phone.login.check;

import android.content.Context;

/**
 * 短信验证码校验：与最近一次为该手机号下发的验证码比较
 */
public class VerifyCodeChecker {
	private static String issuedPhone, issuedCode;

	public VerifyCodeChecker(Context context) {
	}

	/** 记下服务器为手机号下发的验证码 */
	public static void issue(String phone, String code) {
		issuedPhone = phone;
		issuedCode = code;
	}

	public boolean isValid(String code, String phone) {
		return issuedCode != null && issuedCode.equals(code) && issuedPhone.equals(phone);
	}
}
