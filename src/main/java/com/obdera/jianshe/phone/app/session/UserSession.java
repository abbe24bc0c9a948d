/*
 * Keeps the login flags, credentials and selected course and subject in one private
 * SharedPreferences file, so every getter reads the stored value at call time and every setter
 * writes immediately. prefs() reads ModelApplication.appContext, so nothing here works before
 * ModelApplication.onCreate has set it. Several methods are aliases: isLoggedIn/isLogin,
 * getUserId/getUid and getAccount/getUserName.
 */
package com.obdera.jianshe.phone.app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.jianshe.phone.app.ui.ModelApplication;

/**
 * 当前用户的登录状态与所选课程，保存在SharedPreferences中
 */
public class UserSession {
	private static final String PREFS = "user_session";

	private static SharedPreferences prefs() {
		return ModelApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		// Missing keys read as the empty string, never null.
		return prefs().getString(key, "");
	}

	private static void put(String key, String value) {
		// Null is stored as the empty string, so a cleared value and a never-set value read back
		// the same; apply updates the in-memory copy at once and the file later.
		prefs().edit().putString(key, value == null ? "" : value).apply();
	}

	private static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static boolean isLogin() {
		// Every boolean flag here defaults to false when never written, so a fresh install reads
		// as logged out and unpaid.
		return prefs().getBoolean("login", false);
	}

	public static boolean isLoggedIn() {
		return isLogin();
	}

	public static void setLogin(boolean login) {
		put("login", login);
	}

	public static String getUid() {
		return get("uid");
	}

	public static String getUserId() {
		return getUid();
	}

	public static void setUid(String uid) {
		put("uid", uid);
	}

	public static String getSid() {
		return get("sid");
	}

	public static void setSid(String sid) {
		put("sid", sid);
	}

	public static String getUserName() {
		return get("userName");
	}

	public static void setUserName(String userName) {
		put("userName", userName);
	}

	/**
	 * 账号目录名，即用户名
	 */
	public static String getAccount() {
		return getUserName();
	}

	public static String getPassword() {
		return get("password");
	}

	public static void setPassword(String password) {
		put("password", password);
	}

	public static void setAutoLogin(boolean autoLogin) {
		put("autoLogin", autoLogin);
	}

	public static String getCourseId() {
		return get("courseId");
	}

	public static void setCourseId(String courseId) {
		put("courseId", courseId);
	}

	public static String getSubjectId() {
		return get("subjectId");
	}

	public static void setSubjectId(String subjectId) {
		put("subjectId", subjectId);
	}

	/**
	 * 是否为付费学员（登录返回）
	 */
	public static boolean isPaidUser() {
		return prefs().getBoolean("paidUser", false);
	}

	public static void setPaidUser(boolean paid) {
		put("paidUser", paid);
	}

	/**
	 * 当前科目下是否已购课
	 */
	public static boolean hasBoughtCourse() {
		return prefs().getBoolean("boughtCourse", false);
	}

	public static void setBoughtCourse(boolean bought) {
		put("boughtCourse", bought);
	}

	/**
	 * 做题时是否隐藏答案
	 */
	public static boolean isAnswerHidden() {
		return prefs().getBoolean("answerHidden", false);
	}

	public static void setAnswerHidden(boolean hidden) {
		put("answerHidden", hidden);
	}
}
