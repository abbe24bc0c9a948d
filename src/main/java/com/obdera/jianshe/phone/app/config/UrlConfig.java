/*
 * Builds a request URL for a RequestType from the loaded properties, then appends the current
 * user's uid and sid through StringUtil.buildUrl, reading them at call time.
 */
package com.obdera.jianshe.phone.app.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.session.UserSession;

/**
 * 由config.properties的memberapi与「类型名_INTERFACE」拼出请求地址，带上当前用户的uid和sid
 */
public class UrlConfig {
	private static UrlConfig instance = new UrlConfig();

	public static UrlConfig getInstance() {
		return instance;
	}

	public String getUrl(RequestType type) {
		Properties p = ConfigManager.getInstance().getProperties();
		// User_Account looks up USER_ACCOUNT_INTERFACE, and a missing key or base contributes an
		// empty string.
		String url = p.getProperty("memberapi", "") + p.getProperty(type.name().toUpperCase() + "_INTERFACE", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.getUid());
		params.put("sid", UserSession.getSid());
		return StringUtil.buildUrl(url, params);
	}
}
