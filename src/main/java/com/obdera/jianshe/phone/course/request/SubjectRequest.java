/*
 * Loads the user's subjects with their courses. parse stores the parsed list and the faqBuy flag
 * for the user. Only when the raw reply differs from the cached copy does it update that cache and
 * notify CourseActivity.COURSE_URI. The static code holds the outcome of the last reply: "1" on
 * success, or the code passed to onFail.
 */
package com.obdera.jianshe.phone.course.request;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.ui.CourseActivity;

/**
 * 我的科目（含课程）；保存到本地，内容有变时通知CourseActivity.COURSE_URI；回复中的答疑购买状态存入AppSettings
 */
public class SubjectRequest extends CourseRequest<List<CourseEntry>> {
	/** 上次回复的code */
	public static String code;
	private final Context context;
	/**
	 * Read when the request is built, so the reply is stored under the user who sent it even if
	 * the session changes before the reply arrives.
	 */
	private final String uid = UserSession.getUid();

	public SubjectRequest(Context context, String url, Response.Listener<List<CourseEntry>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// Keeps the application context, so a pending request does not hold the calling activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected void onFail(String code) {
		SubjectRequest.code = code;
	}

	@Override
	protected List<CourseEntry> parse(String text, JSONObject json) {
		code = "1";
		List<CourseEntry> subjects = CourseQuery.parseSubjects(text, null);
		CourseQuery.saveSubjects(uid, subjects);
		// optString gives an empty string when the reply has no faqBuy field, so the flag is
		// overwritten rather than kept.
		AppSettings.getInstance().setFaqBuyFlag(uid, json.optString("faqBuy"));
		// Comparing with the cached text skips the notification when nothing changed, so observers
		// do not reload for an identical reply. The subjects are saved before the notification, so
		// observers read the new data.
		if (!text.equals(CourseQuery.getCache("Subject" + uid))) {
			CourseQuery.saveCache("Subject" + uid, text);
			context.getContentResolver().notifyChange(CourseActivity.COURSE_URI, null);
		}
		return subjects;
	}
}
