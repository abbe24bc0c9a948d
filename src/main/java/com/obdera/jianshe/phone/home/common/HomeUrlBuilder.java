/*
 * Builds home API URLs by appending a configured interface path to the configured homeapi base. A
 * missing key contributes an empty string.
 */
package com.obdera.jianshe.phone.home.common;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;

/**
 * 首页接口地址：homeapi + 各接口名
 */
public class HomeUrlBuilder {
	public static String getUrl(String interfaceKey) {
		return ConfigManager.getInstance().getProperties().getProperty("homeapi", "")
				+ ConfigManager.getInstance().getProperties().getProperty(interfaceKey, "");
	}

	public static String getHeadMessageUrl(Context context) {
		return getUrl("HOME_HEADMESSAGE_INTERFACE");
	}

	public static String getInforUrl(Context context, String majorId) {
		// For majorId "12" this yields base + path + "?majorID=12", with the id appended as given.
		return getUrl("HOME_MAJORMESSAGE_INTERFACE") + "?majorID=" + majorId;
	}
}
