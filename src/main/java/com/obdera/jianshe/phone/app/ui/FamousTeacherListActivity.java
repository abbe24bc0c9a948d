/*
 * Teacher list loaded from the home teacher endpoint's "teacherList" array, with each row showing
 * the name over the intro.
 */
package com.obdera.jianshe.phone.app.ui;

import org.json.JSONObject;

import android.os.Bundle;

import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 名师列表
 */
public class FamousTeacherListActivity extends TitleListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which creates the adapter and empty view that load reports
		// into.
		load(HomeUrlBuilder.getUrl("HOME_TEACHER_INTERFACE"), "teacherList");
	}

	@Override
	protected String getTitleText() {
		return "名师";
	}

	@Override
	protected String[] row(JSONObject item) {
		return new String[] { item.optString("name"), item.optString("intro") };
	}
}
