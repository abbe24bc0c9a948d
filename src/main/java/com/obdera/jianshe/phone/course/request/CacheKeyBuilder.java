/*
 * Builds a course API address from configuration and the session's user, session and course ids.
 * The same string also serves as a cache key.
 */
package com.obdera.jianshe.phone.course.request;

import java.util.Locale;
import java.util.Properties;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;
import com.obdera.jianshe.phone.app.session.UserSession;

/**
 * 课堂接口地址（也作缓存的键）：courseapi加配置项COURSE_<名称>_INTERFACE，带上当前用户和课程；args[0]为课件id
 */
public class CacheKeyBuilder {
	public static String build(String name, Context context, String... args) {
		Properties p = ConfigManager.getInstance().getProperties();
		// For example, name "list" looks up COURSE_LIST_INTERFACE. Locale.US keeps the
		// upper-casing the same whatever the device language.
		String url = p.getProperty("courseapi") + p.getProperty("COURSE_" + name.toUpperCase(Locale.US) + "_INTERFACE")
				+ "?uid=" + UserSession.getUid() + "&sid=" + UserSession.getSid() + "&courseId="
				+ UserSession.getCourseId();
		// A cwareId is appended only when a first argument is given and is not empty.
		return args.length > 0 && args[0].length() > 0 ? url + "&cwareId=" + args[0] : url;
	}
}
