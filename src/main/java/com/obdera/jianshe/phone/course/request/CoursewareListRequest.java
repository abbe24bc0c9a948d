/*
 * Downloads the current course's ware list, stores it in the local database and passes the groups
 * on to the listener.
 */
package com.obdera.jianshe.phone.course.request;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseGroup;

/**
 * 当前课程的课件列表；type为"Cware"时按用户保存，"Free_Cware"为免费课件
 */
public class CoursewareListRequest extends CourseRequest<List<CourseGroup>> {
	private final String uid;
	/**
	 * The course id is read when the request is built, so a later course change does not affect
	 * where the reply is saved.
	 */
	private final String courseId = UserSession.getCourseId();

	static class Reply {
		List<CourseGroup> groups;
	}

	public CoursewareListRequest(Context context, String url, String type,
			Response.Listener<List<CourseGroup>> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// Any type other than "Cware" stores the wares under the empty uid used for free wares.
		uid = "Cware".equals(type) ? UserSession.getUid() : "";
	}

	@Override
	protected List<CourseGroup> parse(String text, JSONObject json) {
		// Gson reads the groups array from the full reply text.
		List<CourseGroup> groups = new Gson().fromJson(text, Reply.class).groups;
		CourseWareRepository.save(uid, courseId, groups);
		return groups;
	}
}
