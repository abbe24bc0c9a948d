/*
 * Singleton wrapper over the app_settings SharedPreferences, reached through ModelApplication's
 * context. String getters default to an empty string and null values are stored as empty, so
 * callers never receive null. Writes use apply and are persisted asynchronously. Several getters
 * have alias names, and per-user values are keyed by a prefix plus the user name or uid.
 */
package com.obdera.jianshe.phone.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.config.ConfigManager;
import com.obdera.jianshe.phone.app.ui.ModelApplication;

/**
 * 应用设置，保存在SharedPreferences中
 */
public class AppSettings {
	private static final String PREFS = "app_settings";
	private static AppSettings instance = new AppSettings();

	public static AppSettings getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		// The preferences are looked up on every call, so ModelApplication.appContext must be set
		// before any setting is read.
		return ModelApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs().getString(key, "");
	}

	private void put(String key, String value) {
		prefs().edit().putString(key, value == null ? "" : value).apply();
	}

	public String getMajorId() {
		return get("majorId");
	}

	public void setMajorId(String majorId) {
		put("majorId", majorId);
	}

	/**
	 * 首页书店信息，以#连接的字段
	 */
	public String getHeadMessage() {
		return get("headMessage");
	}

	public void setHeadMessage(String headMessage) {
		put("headMessage", headMessage);
	}

	/**
	 * 登录时间，请求签名用
	 */
	public String getLoginTime() {
		return get("ltime");
	}

	public String getLtime() {
		return getLoginTime();
	}

	public void setLoginTime(String ltime) {
		put("ltime", ltime);
	}

	/**
	 * 登录返回的个人密钥，请求签名用
	 */
	public String getPersonalKey() {
		return get("pkey");
	}

	public String getPkey() {
		return getPersonalKey();
	}

	public void setPersonalKey(String pkey) {
		put("pkey", pkey);
	}

	public String getAppKey() {
		String key = get("appKey");
		// A stored appKey takes priority. Otherwise this returns the appkey entry from
		// config.properties, or an empty string.
		return key.length() > 0 ? key : ConfigManager.getInstance().getProperties().getProperty("appkey", "");
	}

	public String getAnalysisParam() {
		return get("analysisParam");
	}

	/**
	 * 视频画面类型，0为默认
	 */
	public int getSurfaceType() {
		// No setter for surfaceType is shown here, so the value stays 0 until it is written
		// somewhere.
		return prefs().getInt("surfaceType", 0);
	}

	public void setFlag(String userName, boolean flag) {
		// Each user name gets its own key, formed as "flag_" followed by the name, and getFlag
		// returns false when it is unset.
		prefs().edit().putBoolean("flag_" + userName, flag).apply();
	}

	public boolean getFlag(String userName) {
		return prefs().getBoolean("flag_" + userName, false);
	}

	/**
	 * 答疑购买状态（随我的科目从服务器读取）："1"已购买，"2"未购买尚有免费提问，"0"未购买且免费提问已用完
	 */
	public String getFaqBuyFlag(String uid) {
		// Returns an empty string when nothing has been stored for this uid, which matches none of
		// the three documented states.
		return get("faqBuy_" + uid);
	}

	public void setFaqBuyFlag(String uid, String flag) {
		put("faqBuy_" + uid, flag);
	}

	/**
	 * 只在wifi下播放视频
	 */
	public boolean isOnlyWifiPlay() {
		// Defaults to false, so playback is allowed on any network until this is set.
		return prefs().getBoolean("onlyWifiPlay", false);
	}
}
