/*
 * Builds a StateListDrawable from three drawable resources: pressed, focused, and a default for
 * every other state.
 */
package com.obdera.jianshe.phone.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按状态切换的图片
 */
public class DrawableUtils {
	public static Drawable getStateDrawable(Context context, int normalId, int pressedId, int focusedId) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedId));
		drawable.addState(new int[] { android.R.attr.state_focused }, context.getResources().getDrawable(focusedId));
		// Order matters because the first matching state wins: pressed beats focused, and the
		// empty state set, which matches anything, must come last.
		drawable.addState(new int[0], context.getResources().getDrawable(normalId));
		return drawable;
	}
}
