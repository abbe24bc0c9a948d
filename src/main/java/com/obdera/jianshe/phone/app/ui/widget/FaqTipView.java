/*
 * Red banner with white centered text announcing a new reply to a question; it has no click
 * behavior of its own.
 */
package com.obdera.jianshe.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 有新的答疑回复时的提示
 */
public class FaqTipView extends TextView {
	public FaqTipView(Context context) {
		super(context);
		setText("答疑有新回复");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFFE53935);
		setGravity(Gravity.CENTER);
		setPadding(16, 8, 16, 8);
	}
}
