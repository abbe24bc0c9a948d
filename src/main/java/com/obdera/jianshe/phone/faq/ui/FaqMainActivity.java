package com.obdera.jianshe.phone.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 我的答疑（占位页面，由其所属模块完成）
 */
public class FaqMainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("我的答疑");
		setContentView(title);
	}
}
