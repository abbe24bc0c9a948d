/*
 * Counts unread push-history rows of a given type through the JPush history content provider and
 * posts the count to a handler. refreshMessages and refreshAnswers always post a count, possibly
 * zero, while checkFaqTip posts only when there is at least one unread answer. The constructor
 * keeps no context, so each call passes its own.
 */
package com.obdera.jianshe.phone.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.obdera.jianshe.phone.jpush.JPushHistoryContentProvider;

/**
 * 观察推送历史，把未读数发给handler：消息what=1，答疑回复what=2，arg1为未读数；有未读答疑时checkFaqTip发9876
 */
public class JpushHistoryObserver extends ContentObserver {
	public static final int MSG_MESSAGES = 1;
	public static final int MSG_ANSWERS = 2;
	public static final int MSG_FAQ_TIP = 9876;

	public JpushHistoryObserver(Context context, Handler handler) {
		super(handler);
	}

	private static int unread(Context context, String type) {
		if (context == null) {
			return 0;
		}
		Cursor cursor = context.getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				new String[] { "_id" }, "type = ? AND state = ?", new String[] { type, "0" }, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			// Closed in finally, so the cursor is released even if counting throws.
			cursor.close();
		}
	}

	private static void send(Handler handler, int what, int count) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = count;
			handler.sendMessage(msg);
		}
	}

	public void refreshMessages(Context context, Handler handler) {
		send(handler, MSG_MESSAGES, unread(context, "msg"));
	}

	public void refreshAnswers(Context context, Handler handler) {
		send(handler, MSG_ANSWERS, unread(context, "ask"));
	}

	public void checkFaqTip(Context context, Handler handler) {
		int count = unread(context, "ask");
		if (count > 0) {
			send(handler, MSG_FAQ_TIP, count);
		}
	}
}
