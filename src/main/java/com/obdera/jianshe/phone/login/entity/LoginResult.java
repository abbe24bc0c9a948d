/*
 * Carries the openId, accessToken and pfKey from a QQ authorization; each starts as an empty
 * string, not null, until it is set.
 */
package com.obdera.jianshe.phone.login.entity;

/**
 * QQ登录返回的授权信息
 */
public class LoginResult {
	public String openId = "", accessToken = "", pfKey = "";

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setPfKey(String pfKey) {
		this.pfKey = pfKey;
	}
}
