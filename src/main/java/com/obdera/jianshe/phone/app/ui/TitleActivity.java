/*
 * Base screen that builds its content in code: a vertical root holding the inflated title bar,
 * with page content or a fragment container added below it. setTitleView must run first, since
 * root and rightButton only exist after it, and calling it again replaces the whole content view.
 * The back button finishes the activity.
 */
package com.obdera.jianshe.phone.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
		getLayoutInflater().inflate(R.layout.title_bar, root);
		((TextView) root.findViewById(R.id.title_text)).setText(title);
		root.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (TextView) root.findViewById(R.id.title_right);
		// The right button starts visible, and subclasses hide it when they have no action for it.
		rightButton.setVisibility(View.VISIBLE);
		setContentView(root);
	}

	protected void setPage(String title, View content) {
		setTitleView(title);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	protected void setPage(String title, Fragment fragment) {
		setTitleView(title);
		showFragment(fragment);
	}

	/**
	 * 在内容区显示fragment，替换原来的
	 */
	protected void showFragment(Fragment fragment) {
		// The container is added once and reused, so repeated calls swap the fragment instead of
		// stacking containers.
		if (findViewById(R.id.title_container) == null) {
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.title_container);
			root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.title_container, fragment).commit();
	}
}
