/*
 * Shows one major's subjects and courses. The title comes from the Major_Name extra, and on first
 * creation a SubjectCourseFragment is added with the whole intent extras as its arguments, so it
 * receives Major_Id as well. A re-created activity relies on the restored fragment.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.os.Bundle;

import com.obdera.jianshe.phone.R;

/**
 * 选择科目和课程；extras: Major_Id(int), Major_Name
 */
public class ChooseSubjectAndCourseActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Major_Name"));
		setBody(R.layout.activity_choose);
		findViewById(R.id.btn_pay).setOnClickListener(new PayClickListener(this));
		if (savedInstanceState == null) {
			SubjectCourseFragment fragment = new SubjectCourseFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
