/*
 * Wraps one lazily created ProgressDialog for loading messages and offers toast helpers: one
 * places the toast under an anchor view, and one draws it with an icon. The same dialog is reused
 * across showLoading calls, so only its message changes.
 */
package com.obdera.jianshe.phone.login.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 加载框与提示
 */
public class LoadingDialog {
	private final Context context;
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void showLoading(String text) {
		// Created on first use and then kept, so repeated calls update one dialog instead of
		// stacking new ones.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(text);
		dialog.show();
	}

	public void show(String text) {
		showLoading(text);
	}

	public void dismiss() {
		// Does nothing when no dialog has been created yet or when it is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 在输入框下方的线处显示提示 */
	public void showTip(int strRes, View anchorLine) {
		Toast toast = Toast.makeText(context, strRes, Toast.LENGTH_SHORT);
		int[] loc = new int[2];
		anchorLine.getLocationOnScreen(loc);
		// Puts the toast's top-left corner at the anchor's left edge, one anchor height below its
		// top; for example, an anchor at screen (40, 300) with height 2 gives the offset (40,
		// 302).
		toast.setGravity(Gravity.TOP | Gravity.LEFT, loc[0], loc[1] + anchorLine.getHeight());
		toast.show();
	}

	/** 带图标的提示 */
	public void showToast(int iconRes, int strRes) {
		Toast toast = Toast.makeText(context, strRes, Toast.LENGTH_SHORT);
		TextView view = new TextView(context);
		view.setText(strRes);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xCC333333);
		view.setPadding(20, 20, 20, 20);
		// The icon goes to the left of the text; the zeros mean no drawable on the other three
		// sides.
		view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		toast.setView(view);
		toast.show();
	}

	public void showMessage(int strRes, int duration) {
		Toast.makeText(context, strRes, duration).show();
	}
}
