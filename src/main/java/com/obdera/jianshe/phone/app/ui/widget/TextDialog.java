/*
 * Untitled dialog with a title line, a content line and equal-width cancel and confirm buttons,
 * all built in code. Title and content start empty and are filled through the getters. Cancel
 * dismisses, but confirm has no listener until the caller sets one on getConfirmButton, and that
 * listener must dismiss the dialog itself if needed.
 */
package com.obdera.jianshe.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 文字对话框：标题、内容、取消和确定按钮
 */
public class TextDialog extends Dialog {
	private TextView titleView;
	private TextView contentView;
	private Button cancelButton;
	private Button confirmButton;

	public TextDialog(Context context) {
		super(context);
		// Requested before setContentView, since the window accepts feature requests only then.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		contentView = new TextView(context);
		LinearLayout buttons = new LinearLayout(context);
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton = new Button(context);
		confirmButton.setText("确定");
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(titleView);
		layout.addView(contentView);
		layout.addView(buttons);
		setContentView(layout);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getContentView() {
		return contentView;
	}

	/**
	 * The buttons are returned as View, which is enough for setting listeners or visibility.
	 */
	public View getCancelButton() {
		return cancelButton;
	}

	public View getConfirmButton() {
		return confirmButton;
	}
}
