package com.elrotra.imageZoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 全屏图片的显示view */
public class GestureImageView extends ImageView {
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
