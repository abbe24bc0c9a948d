package com.obdera.jianshe.phone.exam.ui.selfhelp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 自助练习（占位页面，由其所属模块完成）
 */
public class SelfHelpPracticeActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("自助练习");
		setContentView(title);
	}
}
