/*
 * Opens the study records for the current course by placing a StudyRecordFragment under the title.
 */
package com.obdera.jianshe.phone.course.ui;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.course.fragment.StudyRecordFragment;

/**
 * 听课记录（当前课程）
 */
public class RecordActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("听课记录");
		showFragment(new StudyRecordFragment());
	}
}
