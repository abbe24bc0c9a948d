/*
 * Toasts a string resource, long for WARNING and short for SUCC and ERR, which otherwise look the
 * same.
 */
package com.obdera.jianshe.phone.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 分类型的提示：警告显示时间长些
 */
public class ToastHelper {
	public enum Type {
		SUCC, ERR, WARNING
	}

	public static void show(Context context, Type type, int strRes) {
		Toast.makeText(context, strRes, type == Type.WARNING ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
