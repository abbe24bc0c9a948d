/*
 * Base for player screens: subclasses supply the player itself through the abstract methods, and
 * this class runs two timers on the main looper around start(). start() clears earlier timers,
 * calls playSource, arms a prepare timeout and starts a once-a-second progress report. The state
 * flags are left for subclasses to set, and prepared is the one the timers read.
 */
package com.obdera.classroom.cdelplayer;

import java.io.File;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obdera.frame.widget.ToastUtil;

/**
 * 播放界面基类：播放画面、状态和监听；start()开始播放，准备超时第一次改走直接播放，第二次报告错误；播放时每秒报告进度
 */
public abstract class BasePlayerUI {
	static final int PREPARE_TIMEOUT = 15000;

	public interface PlayListener {
		void onPlayPrepared();

		void onPlayComplete();

		void onBuffering();

		void onPlayError(int code);

		void onPlayProgress(int position, int duration);
	}

	protected Activity activity;
	protected SurfaceHolder surfaceHolder;
	protected View videoContainer;
	protected boolean prepared, playing, paused, seeking, completed, resumeOnReady, encrypted, downloaded;
	protected float speed = 1f;
	protected PlayListener playListener;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private int timeouts;

	/**
	 * Fires 15 s after start while not prepared: at 15 s and 30 s it calls fallbackPlayback and
	 * rearms, and at 45 s timeouts is already 2, so it stops rearming.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (!prepared && timeouts++ < 2) {
				fallbackPlayback();
				timer.postDelayed(this, PREPARE_TIMEOUT);
			}
		}
	};

	/**
	 * Runs every second until stopUpdates, but reports only once prepared is true and a listener
	 * is set.
	 */
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (prepared && playListener != null) {
				playListener.onPlayProgress(getPosition(), getDuration());
			}
			timer.postDelayed(this, 1000);
		}
	};

	protected BasePlayerUI(Activity activity, int playerViewId) {
		this.activity = activity;
		videoContainer = activity.findViewById(playerViewId);
		// surfaceHolder stays null unless the view found by playerViewId is a SurfaceView.
		if (videoContainer instanceof SurfaceView) {
			surfaceHolder = ((SurfaceView) videoContainer).getHolder();
		}
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void start(String path) {
		// Removing both runnables first keeps repeated start calls from running duplicate timer
		// chains.
		stopUpdates();
		timeouts = 0;
		playSource(path);
		timer.postDelayed(timeout, PREPARE_TIMEOUT);
		timer.post(progress);
	}

	public void stopUpdates() {
		timer.removeCallbacks(timeout);
		timer.removeCallbacks(progress);
	}

	/**
	 * 下载目录中有解密后的临时文件videofile.mp4
	 */
	public boolean hasCachedCopy(String path) {
		// Looks in the directory that holds path; e.g. dir/lesson.mp4 leads to dir/videofile.mp4.
		return new File(new File(path).getParent(), "videofile.mp4").exists();
	}

	public void notifyError() {
		if (playListener != null) {
			playListener.onPlayError(-1);
		} else {
			ToastUtil.show(activity, "视频播放失败");
		}
	}

	public abstract void seekAndResume(int position);

	public abstract void seekTo(int msec);

	public abstract void resetState();

	public abstract void resume();

	public abstract void pause();

	public abstract void release();

	public abstract void cleanup();

	public abstract void createPlayer();

	public abstract void adjustVideoSize(int videoWidth, int videoHeight);

	public abstract void playSource(String path);

	public abstract void storeSpeed(float speed);

	public abstract int getDuration();

	public abstract int getPosition();

	public abstract void setSpeed(float speed);

	protected abstract void fallbackPlayback();
}
