/*
 * Base for local major pickers. It fetches the current user's majors from CourseQuery and wraps
 * each name in a JSONObject so TitleListActivity can render it. It keeps the list for subclasses'
 * click handling.
 */
package com.obdera.jianshe.phone.app.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.Major;

/**
 * 本地专业列表页，行的顺序即CourseQuery.getMajorList的顺序
 */
public abstract class MajorListActivity extends TitleListActivity {
	protected List<Major> majors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate so that show() below finds the adapter already built; an empty
		// list shows "暂无专业".
		majors = CourseQuery.getMajorList(UserSession.getUserId());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Major major : majors) {
			JSONObject o = new JSONObject();
			try {
				o.put("name", major.getName());
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
			rows.add(o);
		}
		show(rows, "暂无专业");
	}

	@Override
	protected String[] row(JSONObject item) {
		return new String[] { item.optString("name") };
	}
}
