/*
 * Progress spinner shown while a video buffers; startLoading only makes it visible.
 */
package com.obdera.jianshe.phone.course.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 视频缓冲时的加载圈
 */
public class Buffer extends ProgressBar {
	public Buffer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLoading() {
		setVisibility(VISIBLE);
	}
}
