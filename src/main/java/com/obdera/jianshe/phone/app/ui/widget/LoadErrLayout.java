/*
 * Centered error panel with a message and a retry button, usable from code or XML since both
 * constructors run the same init. Callers set the text and the retry listener, and toggle either
 * the whole panel or only the button.
 */
package com.obdera.jianshe.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败时显示的错误屏：提示文字和重试按钮
 */
public class LoadErrLayout extends LinearLayout {
	private TextView errText;
	private TextView retryButton;

	public LoadErrLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		errText = new TextView(context);
		errText.setGravity(Gravity.CENTER);
		errText.setTextColor(Color.DKGRAY);
		errText.setText("加载失败");
		addView(errText);
		retryButton = new TextView(context);
		retryButton.setText("重试");
		retryButton.setTextColor(Color.WHITE);
		retryButton.setBackgroundColor(0xFF1E88E5);
		retryButton.setPadding(40, 16, 40, 16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = 24;
		addView(retryButton, lp);
	}

	public void show(boolean show) {
		// Uses GONE rather than INVISIBLE, so a hidden panel takes no space.
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showRetry(boolean show) {
		// Hides only the button; the message stays visible.
		retryButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setErrText(String text) {
		errText.setText(text);
	}

	/**
	 * Retry does nothing until a listener is set.
	 */
	public void setRetryListener(View.OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}
}
