package com.obdera.jianshe.phone.course.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 试听课程（占位页面，由其所属模块完成）
 */
public class AuditionMainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("试听课程");
		setContentView(title);
	}
}
