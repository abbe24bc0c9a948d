package com.obdera.chinaacc.lplayer;

import java.io.IOException;

import android.content.Context;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

/**
 * Stand-in for the vendor's native video player (a JNI library no registry serves): plays through
 * android.media.MediaPlayer. A buffering start is reported as a buffer wait at 0 percent, its end, the
 * end of a seek and the prepared state as 100 percent; android's error code is handed on as is.
 */
public class MediaPlayer {
	public interface OnBufferWaitListener {
		void onBufferWait();
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(int percent);
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		void onError(int code);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnVideoSizeChangeListener {
		void OnVideoSizeChange(int width, int height);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnBufferingUpdateListener bufferingListener;
	private OnBufferWaitListener bufferWaitListener;
	private OnErrorListener errorListener;
	private boolean prepared, paused;
	private float speed = 1f;

	public MediaPlayer(Context context) {
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (bufferWaitListener != null) {
						bufferWaitListener.onBufferWait();
					}
					buffering(0);
				} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					buffering(100);
				}
				return true;
			}
		});
		player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(android.media.MediaPlayer mp) {
				buffering(100);
			}
		});
	}

	private void buffering(int percent) {
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(percent);
		}
	}

	public void setVideoUri(String uri) {
		try {
			player.setDataSource(uri);
		} catch (IOException e) {
			if (errorListener != null) {
				errorListener.onError(1);
			}
		}
	}

	public void setSurfaceHolder(SurfaceHolder holder, int type) {
		player.setDisplay(holder);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void play() {
		paused = false;
		player.start();
	}

	public void stop() {
		prepared = false;
		player.reset();
		player.release();
	}

	public boolean isPause() {
		return paused;
	}

	public void setPause(boolean pause) {
		paused = pause;
		if (pause) {
			player.pause();
		} else {
			player.start();
		}
	}

	public void seek(int seconds) {
		player.seekTo(seconds * 1000);
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		try {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		} catch (RuntimeException e) {
			// 不支持变速时只记下倍速
		}
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(percent);
			}
		});
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion();
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				prepared = true;
				buffering(100);
				listener.onPrepared();
			}
		});
	}

	public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.OnVideoSizeChange(width, height);
			}
		});
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				listener.onError(what);
				return true;
			}
		});
	}

	public void setOnbufferWait(OnBufferWaitListener listener) {
		bufferWaitListener = listener;
	}
}
