/*
 * Static shortcuts over UserSession; practice goes first only when the user is both logged in and
 * has bought a course in the current subject.
 */
package com.obdera.jianshe.phone.app.model;

import com.obdera.jianshe.phone.app.session.UserSession;

/**
 * 读取UserSession的简单门面
 */
public class AppState {
	public static String getUid() {
		return UserSession.getUid();
	}

	public static boolean isLoggedIn() {
		return UserSession.isLogin();
	}

	/**
	 * 已登录且已购课的学员把练习排在菜单前面
	 */
	public static boolean showPracticeFirst() {
		return UserSession.isLogin() && UserSession.hasBoughtCourse();
	}
}
