/*
 * Major picker that records the tapped major as the followed exam in AppSettings, confirms with a
 * toast and closes.
 */
package com.obdera.jianshe.phone.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obdera.jianshe.phone.app.config.AppSettings;

/**
 * 我关注的考试：选择一个专业作为当前关注的考试
 */
public class CareExamActivity extends MajorListActivity {
	@Override
	protected String getTitleText() {
		String flag = getIntent().getStringExtra("EXTRA_FLAG");
		// With EXTRA_FLAG "X" the title reads "X · 选择考试".
		return flag == null ? "我关注的考试" : flag + " · 选择考试";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes majors directly because MajorListActivity builds its rows in the same
		// order.
		AppSettings.getInstance().setMajorId(majors.get(position).getId());
		Toast.makeText(this, "已关注 " + majors.get(position).getName(), Toast.LENGTH_SHORT).show();
		finish();
	}
}
