package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 设置（占位页面，由其所属模块完成）
 */
public class SettingMainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("设置");
		setContentView(title);
	}
}
