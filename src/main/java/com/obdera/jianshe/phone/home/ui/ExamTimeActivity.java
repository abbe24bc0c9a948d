/*
 * Shows one major's exam times as a titled list. onCreate hands TitleListActivity.load the
 * exam-time address with the intent's majorID as a query parameter, together with the key
 * "examTimeList", and row turns each returned item into a name column and a time column.
 */
package com.obdera.jianshe.phone.home.ui;

import org.json.JSONObject;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleListActivity;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 专业的考试时间
 */
public class ExamTimeActivity extends TitleListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the intent carries no majorID, getStringExtra gives null and the concatenation
		// sends the literal text "null" as the parameter.
		load(HomeUrlBuilder.getUrl("HOME_EXAMTIME_INTERFACE") + "?majorID="
				+ getIntent().getStringExtra("majorID"), "examTimeList");
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("majorName") + " 考试时间";
	}

	@Override
	protected String[] row(JSONObject item) {
		// optString gives "" for a missing name or time, so an incomplete item still fills its
		// row.
		return new String[] { item.optString("name"), item.optString("time") };
	}
}
