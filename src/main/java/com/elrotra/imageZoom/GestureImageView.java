/*
 * Fullscreen image view that keeps PhotoView's pinch zoom and routes taps to the click listener. A
 * listener given to setOnClickListener is never registered as a normal click: it is called from
 * the view-tap callback with the tapped view.
 */
package com.elrotra.imageZoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/** 全屏图片的显示view：手势缩放交给PhotoView，点击由它的点按回调转给点击监听 */
public class GestureImageView extends PhotoView {
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				l.onClick(view);
			}
		});
	}
}
