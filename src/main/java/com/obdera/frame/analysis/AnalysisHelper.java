/*
 * Fires a token refresh whose completion callback does nothing, so the only effect is that the
 * stored login time gets updated.
 */
package com.obdera.frame.analysis;

import android.content.Context;

/**
 * 同步登录令牌
 */
public class AnalysisHelper {
	public static void sync(Context context) {
		new TokenRefresher() {
			@Override
			public void onRefreshed() {
			}
		}.refresh(context);
	}
}
