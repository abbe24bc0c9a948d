/*
 * Centered spinner with a "正在加载..." label, usable from code or XML. show and hide toggle between
 * VISIBLE and GONE, and stopLoading does the same as hide.
 */
package com.obdera.jianshe.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载圈
 */
public class LoadingLayout extends LinearLayout {

	public LoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(Color.GRAY);
		addView(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE removes the view from layout, so content below it moves up.
		setVisibility(View.GONE);
	}

	public void stopLoading() {
		hide();
	}
}
