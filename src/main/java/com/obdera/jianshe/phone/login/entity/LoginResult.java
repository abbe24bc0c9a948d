package com.obdera.jianshe.phone.login.entity;

/**
 * QQ登录返回的授权信息
 */
public class LoginResult {
	private String openId = "";
	private String accessToken = "";
	private String pfKey = "";

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getPfKey() {
		return pfKey;
	}

	public void setPfKey(String pfKey) {
		this.pfKey = pfKey;
	}
}
