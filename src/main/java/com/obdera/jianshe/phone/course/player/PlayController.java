package com.obdera.jianshe.phone.course.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 播放（占位页面，由其所属模块完成）
 */
public class PlayController extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("播放");
		setContentView(title);
	}
}
