package com.obdera.jianshe.phone.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 计算器（占位页面，由其所属模块完成）
 */
public class CalcActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("计算器");
		setContentView(title);
	}
}
