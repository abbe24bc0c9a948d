package com.obdera.jianshe.phone.app.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;

/**
 * 带标题栏（返回、标题、右侧按钮）的页面，内容依次加在root里
 */
public class TitleActivity extends FragmentActivity {
	public LinearLayout root;
	protected TextView rightButton;

	protected void setTitleView(String title) {
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xFF1E88E5);
		TextView back = barText("返回");
		back.setOnClickListener(v -> finish());
		TextView titleView = barText(title);
		titleView.setGravity(Gravity.CENTER);
		rightButton = barText("");
		bar.addView(back);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
		bar.addView(rightButton);
		root.addView(bar);
		setContentView(root);
	}

	protected void setPage(String title, View content) {
		setTitleView(title);
		root.addView(content, new LinearLayout.LayoutParams(-1, -1));
	}

	protected void setPage(String title, Fragment fragment) {
		setTitleView(title);
		showFragment(fragment);
	}

	/**
	 * 在内容区显示fragment，替换原来的
	 */
	protected void showFragment(Fragment fragment) {
		if (findViewById(R.id.title_container) == null) {
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.title_container);
			root.addView(container, new LinearLayout.LayoutParams(-1, -1));
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.title_container, fragment).commit();
	}

	private TextView barText(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(17);
		tv.setPadding(24, 24, 24, 24);
		return tv;
	}
}
