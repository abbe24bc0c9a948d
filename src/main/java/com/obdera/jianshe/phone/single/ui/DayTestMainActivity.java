package com.obdera.jianshe.phone.single.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 每日一练（占位页面，由其所属模块完成）
 */
public class DayTestMainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("每日一练");
		setContentView(title);
	}
}
