/*
 * Adds a title text and a progress view under the inherited title bar. onCreate hides the
 * inherited right and back buttons and inflates activity_base_title into root, after which
 * subclasses place their content with setBody. Later title changes are copied into the local title
 * view.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.ui.TitleActivity;

/**
 * 带标题栏和加载进度的页面
 */
public class BaseTitleActivity extends TitleActivity {
	private TextView titleView;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(String.valueOf(getTitle()));
		rightButton.setVisibility(View.GONE);
		findViewById(R.id.title_back).setVisibility(View.GONE);
		getLayoutInflater().inflate(R.layout.activity_base_title, root);
		titleView = (TextView) findViewById(R.id.title_text);
		progress = findViewById(R.id.title_progress);
	}

	/**
	 * 把页面内容放到标题栏下面
	 */
	protected void setBody(int layoutId) {
		// Must be called after super.onCreate, because title_content only exists once
		// activity_base_title has been inflated.
		getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.title_content));
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// This can run before onCreate has assigned titleView, so the null check skips it in that
		// case.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void showLoadingProgress() {
		// progress is assigned in onCreate, so both methods throw if called before it.
		progress.setVisibility(View.VISIBLE);
	}

	public void hideLoadingProgress() {
		progress.setVisibility(View.GONE);
	}
}
