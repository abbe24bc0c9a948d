package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Tencent QQ sign-in SDK (not served by a registry; the QQ app and server cannot
 * be had). login() only keeps the listener: no sign-in completes until someone (a test) answers it
 * through listener().
 */
public class Tencent {
	private static IUiListener listener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener uiListener) {
		listener = uiListener;
		return 0;
	}

	/** The listener of the last sign-in started, or null. */
	public static IUiListener listener() {
		return listener;
	}
}
