/*
 * Runs the trial-course flow through two instances of the same activity. The first instance starts
 * a second one with pick=true, which shows the major list. When that returns result code 1227, the
 * first instance shows a CourseFragment in major mode for the major carried in the "major" extra.
 */
package com.obdera.jianshe.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.course.fragment.CourseFragment;
import com.obdera.jianshe.phone.course.fragment.MajorListFragment;

/**
 * 试听课程：先选专业（本页以pick=true打开，显示专业列表），再显示该专业推荐的课程
 */
public class AuditionMainActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("pick", false)) {
			setTitleView("选择专业");
			showFragment(new MajorListFragment());
		} else {
			setTitleView("试听课程");
			// Request code 1 is not checked in onActivityResult; only the result code decides what
			// happens.
			startActivityForResult(new Intent(this, AuditionMainActivity.class).putExtra("pick", true), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1227) {
			CourseFragment fragment = new CourseFragment();
			fragment.setMajorMode(true);
			Bundle args = new Bundle();
			// The chosen major is passed on unchanged as the fragment's "major" argument.
			args.putSerializable("major", data.getSerializableExtra("major"));
			fragment.setArguments(args);
			showFragment(fragment);
		} else if (getSupportFragmentManager().findFragmentById(R.id.title_container) == null) {
			finish();
		}
	}
}
