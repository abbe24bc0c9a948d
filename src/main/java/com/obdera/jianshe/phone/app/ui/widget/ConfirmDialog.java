/*
 * Untitled dialog built in code: a centered question, defaulting to the log-out prompt, above
 * equal-width cancel and confirm buttons. Cancel dismisses the dialog; confirm does nothing until
 * setConfirmListener is called, and that listener must dismiss the dialog itself. Callers change
 * the texts through the views exposed by getHolder.
 */
package com.obdera.jianshe.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、确定和取消；默认文字用于退出登录
 */
public class ConfirmDialog extends Dialog {
	/**
	 * Public view references, so callers can rewrite the title or button texts after construction.
	 */
	public static class DialogHolder {
		public TextView titleView;
		public TextView confirmView;
		public TextView cancelView;
	}

	private final DialogHolder holder = new DialogHolder();

	public ConfirmDialog(Context context) {
		super(context);
		// Must come before setContentView, since the window accepts feature requests only then.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Padding values are pixels and text sizes are scaled pixels, so spacing does not follow
		// screen density.
		root.setPadding(32, 32, 32, 16);
		holder.titleView = new TextView(context);
		holder.titleView.setText("确定退出当前账号？");
		holder.titleView.setTextColor(Color.BLACK);
		holder.titleView.setTextSize(17);
		holder.titleView.setGravity(Gravity.CENTER);
		holder.titleView.setPadding(0, 24, 0, 40);
		root.addView(holder.titleView);
		LinearLayout buttons = new LinearLayout(context);
		holder.cancelView = button(context, "取消", Color.GRAY);
		holder.confirmView = button(context, "确定", 0xFF1E88E5);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(holder.cancelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(holder.confirmView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		holder.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}

	private static TextView button(Context context, String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	public DialogHolder getHolder() {
		return holder;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		holder.confirmView.setOnClickListener(listener);
	}
}
