/*
 * Keeps profile values in a SharedPreferences file per user, named from the current uid. Each
 * value is keyed by its numeric code written as a string.
 */
package com.obdera.jianshe.phone.personal.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.personal.center.ProfileInfo;

/**
 * 本地保存的个人资料，按用户和资料代码
 */
public class ProfileStore {
	private static SharedPreferences prefs() {
		// The uid is read on every call, so after an account switch the other user's file is used.
		return ModelApplication.appContext.getSharedPreferences("profile_" + UserSession.getUid(),
				Context.MODE_PRIVATE);
	}

	public static void save(ProfileInfo.UserInfo info, String value) {
		prefs().edit().putString(String.valueOf(info.fieldType), value).apply();
	}

	public static String get(int code) {
		return prefs().getString(String.valueOf(code), "");
	}
}
