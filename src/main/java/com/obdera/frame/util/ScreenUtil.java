/*
 * Converts dp to pixels using the system density, reads the screen width, and enlarges a view's
 * touch target through its parent.
 */
package com.obdera.frame.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtil {
	/**
	 * Read once from the system resources when the class loads.
	 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
		// 1.25 gives 12.5 + 0.5 = 13 px.
		return (int) (dp * density + 0.5f);
	}

	public static int dpToPx(int dp) {
		return dip2px(dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 扩大控件的点击区域
	 */
	public static void expandTouchArea(final View view, final int top, final int bottom,
			final int left, final int right) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		// Posted so that the hit rect is read after the parent has laid out. A parent holds only
		// one TouchDelegate, so expanding a second child of the same parent replaces the first.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
