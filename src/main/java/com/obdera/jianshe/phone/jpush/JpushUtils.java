/*
 * Marks pushed reply messages as read through the history provider, so the provider's observers
 * see the change.
 */
package com.obdera.jianshe.phone.jpush;

import android.content.ContentValues;
import android.content.Context;

/**
 * 推送消息历史的操作
 */
public class JpushUtils {
	/**
	 * 把全部答疑回复标为已读
	 */
	public static void updateAllAskMsgState(Context context) {
		ContentValues values = new ContentValues();
		values.put("state", 1);
		// Only unread ask rows match. System messages and rows already read stay untouched.
		context.getContentResolver().update(JPushHistoryContentProvider.URI_JPUSH_HISTORY, values,
				"type = ? AND state = ?", new String[] { "ask", "0" });
	}
}
