/*
 * Fetches the major list. The reply's "majors" array is written to local storage through
 * CourseQuery, and the listener then gets the list as MajorRepository reads it back.
 */
package com.obdera.jianshe.phone.course.request;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.data.MajorRepository;
import com.obdera.jianshe.phone.course.entity.Major;

/**
 * 专业列表，保存到本地供MajorRepository读取
 */
public class MajorListRequest extends CourseRequest<List<Major>> {
	public MajorListRequest(Context context, String url, Response.Listener<List<Major>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<Major> parse(String text, JSONObject json) throws Exception {
		// getJSONArray throws when the reply has no "majors" array, so saveMajors is never reached
		// and the stored list stays as it was.
		CourseQuery.saveMajors(json.getJSONArray("majors"));
		return MajorRepository.getMajors();
	}
}
