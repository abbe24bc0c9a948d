package com.obdera.jianshe.phone.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 登录（占位页面，由其所属模块完成）
 */
public class LoginActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("登录");
		setContentView(title);
	}
}
