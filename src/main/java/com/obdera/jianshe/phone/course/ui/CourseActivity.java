/*
 * Shows CourseFragment under the title. COURSE_URI is the address SubjectRequest notifies when the
 * saved subjects change.
 */
package com.obdera.jianshe.phone.course.ui;

import android.net.Uri;
import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.course.fragment.CourseFragment;

/**
 * 课堂：我的课程
 */
public class CourseActivity extends TitleActivity {
	/** 我的课程数据有变时通知的地址 */
	public static final Uri COURSE_URI = Uri.parse("content://com.obdera.jianshe.phone.course/course");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("课堂");
		showFragment(new CourseFragment());
	}

	// CourseFragment在会话失效时直接调用
	@Override
	public void onResume() {
		// Public only to widen access; it runs nothing beyond the base class's resume.
		super.onResume();
	}
}
