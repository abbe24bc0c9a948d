/*
 * Surface view that keeps the last path given to setVideoPath and, on start, sends messages 13 and
 * then 10 to the handler. The mode, controller and HUD setters, pause and release leave the view
 * unchanged.
 */
package com.elrotra.media;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.TableLayout;

/**
 * 直播视频view。代替原生渲染器：不解码画面，只保存播放地址，开始播放时向handler报告
 * 已打开(13)与加载完成(10)。
 */
public class IjkVideoView extends SurfaceView {
	private Handler handler;
	private String path;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMode(boolean live) {
	}

	public void setMediaController(AndroidMediaController controller) {
	}

	public void setHudView(TableLayout hudView) {
	}

	public void setVideoPath(String path) {
		this.path = path;
	}

	public void start() {
		// Nothing is sent until both setHandler and setVideoPath have been called.
		if (handler != null && path != null) {
			handler.sendEmptyMessage(13);
			handler.sendEmptyMessage(10);
		}
	}

	public void pause() {
	}

	public void release() {
	}
}
