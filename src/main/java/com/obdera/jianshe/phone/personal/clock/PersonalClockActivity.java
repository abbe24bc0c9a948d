/*
 * Shows a page under the study-alarm title that holds only a padded text saying there are no
 * alarms yet.
 */
package com.obdera.jianshe.phone.personal.clock;

import android.os.Bundle;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;


/**
 * 我的学习闹钟
 */
public class PersonalClockActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView empty = new TextView(this);
		empty.setText("暂无学习闹钟");
		empty.setPadding(30, 30, 30, 30);
		setPage("我的学习闹钟", empty);
	}
}
