/*
 * Major picker that reports the tapped row back to the caller and closes.
 */
package com.obdera.jianshe.phone.home.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.jianshe.phone.app.ui.MajorListActivity;

/**
 * 切换专业：返回resultCode 2和所选专业的position
 */
public class SubjectSelectActivity extends MajorListActivity {
	@Override
	protected String getTitleText() {
		return "切换专业";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is the row index in the inherited list, not a major id.
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
}
