/*
 * WebView that reports single taps to a Handler and scale changes to a listener.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 可缩放的内容页：单击时给handler发消息1，缩放后通知监听者
 */
public class ExamScaleImageView extends WebView {
	public interface ScaleChangeListener {
		void onScaleChanged();
	}

	private Handler handler;
	private final GestureDetector detector;

	public ExamScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				handler.sendEmptyMessage(1);
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setScaleChangedListener(final ScaleChangeListener listener) {
		// Installs its own WebViewClient, so any client set afterwards replaces this callback.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				listener.onScaleChanged();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes the event. The event still goes to the WebView, so scrolling
		// and zooming keep working.
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
