package com.obdera.jianshe.phone.course.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * 课件（占位页面，由其所属模块完成）
 */
public class CwareActivity extends FragmentActivity {
	/** 课件页各标签列表的状态回调 */
	public interface ListStateListener {
		void onListRefresh();

		void onListScrollUp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("课件");
		setContentView(title);
	}
}
