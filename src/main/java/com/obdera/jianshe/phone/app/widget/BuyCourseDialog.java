/*
 * Alert prompting the user to buy a course, with a default message when none is given. "去购买" opens
 * ChooseMajorActivity from the given activity, and cancel simply closes the dialog.
 */
package com.obdera.jianshe.phone.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obdera.jianshe.phone.shopping.ui.ChooseMajorActivity;

/**
 * 购课提示：去选课中心购买，或取消
 */
public class BuyCourseDialog {
	private final Activity activity;

	public BuyCourseDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		show("课程未开通或已过期，请先购买课程");
	}

	public void show(String message) {
		new AlertDialog.Builder(activity).setTitle("购买课程").setMessage(message)
				.setPositiveButton("去购买", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is not kept; each call to show builds a new one.
						activity.startActivity(new Intent(activity, ChooseMajorActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
