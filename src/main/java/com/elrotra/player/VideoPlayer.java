/*
 * Wraps a MediaPlayer that starts as soon as asynchronous preparation finishes, and asks its
 * listener to close on completion, on error or on a failed setup. One instance plays one source;
 * stop() releases the player, so the next clip needs a new instance.
 */
package com.elrotra.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** 录制视频的播放器，放完或出错时请求关闭 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public interface PlayerListener {
		void onCloseRequested();
	}

	private final PlayerListener listener;
	private final MediaPlayer player = new MediaPlayer();

	public VideoPlayer(PlayerListener listener) {
		this.listener = listener;
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	/** mode为1时直接播放，不显示提示 */
	public void play(String path, int mode) {
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			listener.onCloseRequested();
		}
	}

	public void stop() {
		player.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.onCloseRequested();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		listener.onCloseRequested();
		return true;
	}
}
