package com.obdera.jianshe.phone.personal.widget;

import android.content.Context;

/**
 * 分享面板（占位，由个人中心模块完成）
 */
public class ShareBoardView {
	public static void show(Context context) {
	}

	public static void share(Context context) {
	}

	public static void shareScore(Context context, String title, String score) {
	}
}
