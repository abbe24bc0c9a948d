package com.obdera.jianshe.phone.login.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog {
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
	}

	public void show(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
