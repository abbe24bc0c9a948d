/*
 * Shows short toasts from a string, a string resource or a preset Type message. A null context
 * does nothing. showRes and showMessage are aliases.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {
	/**
	 * Preset messages; NET_WARN holds the network-warning text.
	 */
	public enum Type {
		NET_WARN("网络不给力，请检查网络设置");

		final String text;

		Type(String text) {
			this.text = text;
		}
	}

	public static void show(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Context context, Type type) {
		show(context, type.text);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showMessage(Context context, String msg) {
		show(context, msg);
	}
}
