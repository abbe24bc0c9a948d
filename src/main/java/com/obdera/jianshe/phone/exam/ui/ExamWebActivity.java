/*
 * Opens the paperless exam web page for the course ware passed in the "cware" extra, turning it
 * into the title and url extras that WebDetailActivity shows.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.os.Bundle;

import com.obdera.frame.config.ConfigManager;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.course.entity.CourseWare;

/**
 * 无纸化考试：给定课件（extra "cware"）的考试网页
 */
public class ExamWebActivity extends WebDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CourseWare cware = (CourseWare) getIntent().getSerializableExtra("cware");
		// The url joins the examapi base, the EXAM_WEB_INTERFACE path, and the cwareID and userID
		// query values; it is set before super.onCreate so the base activity finds it.
		getIntent().putExtra("title", "无纸化考试 " + cware.name).putExtra("url",
				ConfigManager.getInstance().getProperties().getProperty("examapi")
						+ ConfigManager.getInstance().getProperties().getProperty("EXAM_WEB_INTERFACE") + "?cwareID="
						+ cware.cwareId + "&userID=" + UserSession.getUserId());
		super.onCreate(savedInstanceState);
	}
}
