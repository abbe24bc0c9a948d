/*
 * Builds an error block in code: a centered vertical column holding an image, a gray message and a
 * retry button. It exposes the root view and the retry button so the caller can attach and wire
 * them up.
 */
package com.obdera.jianshe.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;

/**
 * 出错提示：图片、文字和重试按钮
 */
public class ErrorView {
	private final LinearLayout layout;
	private final ImageView image;
	private final TextView message;
	private final TextView retry;

	public ErrorView(Context context) {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		image = new ImageView(context);
		message = new TextView(context);
		message.setTextColor(Color.GRAY);
		message.setPadding(0, 20, 0, 20);
		retry = new TextView(context);
		retry.setTextColor(Color.WHITE);
		retry.setPadding(40, 15, 40, 15);
		retry.setBackgroundResource(R.drawable.registe_btn_blue);
		layout.addView(image);
		layout.addView(message);
		// The order of these addView calls sets the top-to-bottom order: image, then message, then
		// retry.
		layout.addView(retry);
	}

	/**
	 * No click listener is set here; the caller attaches its own retry action.
	 */
	public TextView getRetryButton() {
		return retry;
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setImage(int resId) {
		image.setImageResource(resId);
	}

	public View getView() {
		return layout;
	}
}
