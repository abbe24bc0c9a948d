package com.obdera.jianshe.phone.course.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;

/**
 * 课堂各页面：标题栏加内容区
 */
public class TitleActivity extends FragmentActivity {
	protected LinearLayout root;

	protected void setTitleView(String title) {
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 24, 0, 24);
		root.addView(titleView);
		setContentView(root);
	}

	/**
	 * 在内容区显示fragment，替换原来的
	 */
	protected void showFragment(Fragment fragment) {
		if (findViewById(R.id.course_container) == null) {
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.course_container);
			root.addView(container, new LinearLayout.LayoutParams(-1, -1));
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.course_container, fragment).commit();
	}
}
