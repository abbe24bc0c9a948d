/*
 * Builds the shared page shell used by FAQ screens: a white vertical LinearLayout with a centred
 * blue title bar. It installs that shell as the activity's content view and returns it, so callers
 * add their own views below the bar.
 */
package com.obdera.jianshe.phone.faq.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 答疑各页面的布局：白底竖直排列，顶部标题栏
 */
public class FaqPage {
	public static LinearLayout root(Activity activity, String title) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView bar = new TextView(activity);
		bar.setText(title);
		bar.setTextSize(18);
		bar.setTextColor(Color.WHITE);
		bar.setBackgroundColor(0xFF1E88E5);
		bar.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		bar.setPadding(0, 24, 0, 24);
		root.addView(bar);
		// Sets the content view as a side effect; callers must not call setContentView again or
		// the bar is lost.
		activity.setContentView(root);
		return root;
	}
}
