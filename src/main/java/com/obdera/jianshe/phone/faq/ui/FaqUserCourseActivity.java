package com.obdera.jianshe.phone.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 答疑板（占位页面，由其所属模块完成）
 */
public class FaqUserCourseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("答疑板");
		setContentView(title);
	}
}
