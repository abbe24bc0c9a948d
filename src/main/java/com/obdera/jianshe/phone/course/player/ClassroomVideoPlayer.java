/*
 * Plays a course video through the lplayer MediaPlayer, either via a local encode proxy or by
 * opening the source file directly after decoding it in place. playSource either starts the proxy
 * and has encodeHandler poll every 50 ms until Encode.isRun() returns 1 before creating and
 * preparing the player, or decodes the file when Encode.isEncode returns 1 and prepares at once.
 * onPrepared then sets prepared, which gates resume, pause and seekTo. Player callbacks become
 * numbered uiHandler messages so view updates, toasts, resume and seek run on the main thread. A
 * code-1 error or fallbackPlayback releases the player and may retry on the direct path by setting
 * encodeRequested; cleanup and resetState then re-encode the source.
 */
package com.obdera.jianshe.phone.course.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdera.chinaacc.lplayer.MediaPlayer;
import com.obdera.classroom.cdelplayer.BasePlayerUI;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.encode.Encode;
import com.obdera.encode.EncodeProxy;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.KeyUtil;
import com.obdera.frame.util.PathUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;
import com.obdera.jianshe.phone.course.player.widget.Buffer;

import java.io.File;

public class ClassroomVideoPlayer extends BasePlayerUI implements MediaPlayer.OnBufferWaitListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangeListener {
    private MediaPlayer player;

    /**
     * Read by uiHandler message 0: when true, the message resumes playback; when false, that one
     * resume is skipped and the flag is set back to true.
     */
    protected boolean resumeReady = true;
    private final int stateNone = 0;
    private final int stateStarting = 1;
    private final int stateReady = 2;
    private final int stateStopped = 3;
    private final int stateError = 4;

    /**
     * Its getPlayType() == 1 decides whether cleanup deletes the downloaded videofile.mp4 and
     * whether a failure of a not-downloaded stream is retried.
     */
    private CourseVideo courseInfo;

    private Handler uiHandler;
    private Buffer loadingView;

    private EncodeProxy encoder;
    /**
     * Proxy URI built by playSource and read later by encodeHandler once the proxy runs.
     */
    private String videoUri = "";
    /**
     * Once true, playSource skips the proxy branch and goes to direct playback, and resetState and
     * cleanup re-encode sourcePath when Encode.isEncode returns 0.
     */
    private boolean encodeRequested = false;

    /**
     * The path as first passed to playSource, before it is rewritten to a proxy URI; retries and
     * re-encoding use it.
     */
    private String sourcePath = "";
    // Polls until the encode proxy is running, then prepares playback of videoUri
    private Handler encodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Until isRun() returns 1, the same message is posted again after 50 ms;
                    // release removes pending polls.
                    if (Encode.isRun() == 1) {
                        Logger.info("AVPlayUIOfZb", "proxy is run");
                        try {
                            // Same create, URI, volume stream, surface, prepareAsync order as the
                            // direct path in playSource; prepared becomes true only later, in
                            // onPrepared.
                            createPlayer();
                            player.setVideoUri(videoUri);
                            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            player.setSurfaceHolder(surfaceHolder, AppSettings.getInstance().getSurfaceType());
                            player.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    } else {
                        encodeHandler.sendEmptyMessageDelayed(0, 50);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    protected ClassroomVideoPlayer(Activity activity, int playerViewId, CourseVideo courseInfo) {
        super(activity, playerViewId);
        // Bound to the main looper, so the loading view, toasts and listener calls run on the UI
        // thread, whichever thread the player callback arrives on.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        if (player != null) {
                            int lastPlayPosition = msg.getData().getInt("position");
                            // A position of 0 or 1, or one at or past the end, does not seek;
                            // otherwise it is divided by 1000 for player.seek, e.g. 65000 becomes
                            // seek(65).
                            if (lastPlayPosition > 1 && lastPlayPosition < player.getDuration()) { // 如果上次的播放位置大于当前开始的位置，才续播
                                player.seek(lastPlayPosition / 1000);
                                ToastUtil.show(ClassroomVideoPlayer.this.activity.getApplicationContext(), R.string.player_tip_lastposition);
                            }
                        }
                        break;
                    case 2:
                        int bufferPoint = msg.getData().getInt("percent");
                        // At 100 percent or more the loading view is hidden; any lower value shows
                        // it and restarts its animation.
                        if (bufferPoint >= 100) {
                            loadingView.setVisibility(View.GONE);
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.startLoading();
                        }
                        break;
                    case 3:
                        completed = true;
                        if (playListener != null)
                            playListener.onPlayComplete();
                        break;
                    case 4:
                        // Posted by onBufferWait when the player speed is above 1.
                        Toast.makeText(ClassroomVideoPlayer.this.activity, "网络或性能较差，已自动降低倍速", Toast.LENGTH_SHORT).show();
                        break;
                    // Sent first by seekAndResume; resume itself still requires prepared and not
                    // paused.
                    case 0:
                        if (player != null) {
                            if (resumeReady) {
                                resume();
                            } else {
                                resumeReady = true;
                            }
                        }
                }
            }
        };
        this.activity = activity;
        this.courseInfo = courseInfo;
        loadingView = (Buffer) activity.findViewById(R.id.loadingView2);
        encoder = new EncodeProxy(activity);
    }

    @Override
    public void seekAndResume(int position) {
        // Resume goes out at once and the seek 100 ms later, so playback is restarted before it
        // jumps to the position.
        uiHandler.sendEmptyMessage(0);
        Message uiMessage = new Message();
        uiMessage.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        uiMessage.setData(bundle);
        uiHandler.sendMessageDelayed(uiMessage, 100);
    }

    @Override
    public void seekTo(int msec) {
        // Requires a prepared player and a non-negative time; the integer division truncates, e.g.
        // 90500 ms seeks to 90. seeking stays true until a buffering update reaches 100.
        if (prepared && player != null && (msec >= 0)) {
            seeking = true;
            player.seek(msec / 1000);
        }
    }

    @Override
    public void resetState() {
        playing = false;
        prepared = false;
        seeking = false;
        // Only after a fallback to the direct path; the Encodefile4self result is only logged.
        if (encodeRequested && Encode.isEncode(sourcePath) == 0)
            Logger.info("AVPlayUIOfZb", "encodefile4self ret is:" + Encode.Encodefile4self(sourcePath, KeyUtil.getKey(activity)));
    }

    @Override
    public void resume() {
        // The paused flag blocks resuming; a player already started is unpaused with setPause,
        // otherwise play() starts it.
        if (prepared && player != null && !paused) {
            playing = true;
            if (player.isPause()) {
                player.setPause(false);
            } else {
                player.play();
            }
        }
    }

    @Override
    public void pause() {
        // setPause keeps the player's position so resume can continue from it.
        if (prepared && player != null && playing) {
            playing = false;
            player.setPause(true);
        }
    }

    @Override
    public void release() {
        // prepared is cleared here, so callers that need its earlier value read it before calling
        // release.
        if (player != null) {
            playing = false;
            if (prepared) {
                player.stop();
            }
            resumeOnReady = false;
            seeking = false;
            prepared = false;
            player = null;
        }
        // Stops the wait for the encode proxy, so no player is created after release.
        encodeHandler.removeMessages(0);
        cleanup();
    }

    @Override
    public void cleanup() {
        // With the proxy enabled the encoder is stopped and, after a direct-path retry, the source
        // is re-encoded; without it, a playType 1 course has its videofile.mp4 under the download
        // path deleted.
        if (PlayerConfig.isProxyEnabled()) {
            encoder.stop();
            if (encodeRequested && Encode.isEncode(sourcePath) == 0) {
                Logger.info("AVPlayUIOfZb", "encodefile4self ret is:" + Encode.Encodefile4self(sourcePath, KeyUtil.getKey(activity)));
            }
        } else if (courseInfo.getPlayType() == 1)
            FileUtil.delete(courseInfo.getDownloadPath() + File.separator + "videofile.mp4");
    }

    @Override
    public void createPlayer() {
        // The old player is stopped first so only one instance holds the surface and reports
        // callbacks.
        if (player != null) {
            player.stop();
            player = null;
        }
        player = new MediaPlayer(activity);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangeListener(this);
        player.setOnErrorListener(this);
        // This object receives all six player callbacks.
        player.setOnbufferWait(this);
    }

    @Override
    public void adjustVideoSize(int videoWidth, int videoHeight) {
        if (videoContainer != null) {
            float containerWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            float containerHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            float widthRatio = containerWidth / videoWidth;
            float heightRatio = containerHeight / videoHeight;
            float screenRatio = containerWidth / containerHeight;
            float videoRatio = (float) videoWidth / videoHeight;
            int realWidth;
            int realHeight;
            // Fits the video inside the display keeping its aspect ratio: on a 1920x1080 screen
            // (1.78) a 640x480 video (1.33) is scaled by 1080/480 = 2.25 to 1440x1080, while a
            // 1920x800 video (2.4) is scaled by width to 1920x800.
            if (screenRatio > videoRatio) {
                realWidth = (int) (videoWidth * heightRatio);
                realHeight = (int) (videoHeight * heightRatio);
            } else {
                realWidth = (int) (videoWidth * widthRatio);
                realHeight = (int) (videoHeight * widthRatio);
            }
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = realWidth;
            params.height = realHeight;
            videoContainer.setLayoutParams(params);
            Logger.info("AVPlayUIOfZb", "onVideoSizeChanged..........");
        }
    }

    @Override
    public void playSource(String urlStr) {
        try {
            // Saved before urlStr is rewritten to a proxy URI.
            sourcePath = urlStr;
            if (PlayerConfig.isProxyEnabled() && !encodeRequested) {

                encoder.setEncrypted(encrypted);
                if (encrypted) {
                    encoder.setSourcePath(PathUtil.getEncryptedSourcePath(urlStr));
                    encoder.start();
                    urlStr = PathUtil.getEncryptedProxyUri(urlStr);
                } else {
                    File keyFile = new File(PathUtil.getKeyFilePath(urlStr));
                    // A key file beside the source triggers one Encodefile4self pass, unless
                    // hasCachedCopy reports a copy, and is then deleted.
                    if (keyFile.exists() && !hasCachedCopy(urlStr)) {
                        Encode.Encodefile4self(urlStr, KeyUtil.getKey(activity));
                        if (!keyFile.delete())
                            Logger.error("AVPlayUIOfZb", "delete key file error");
                    }
                    if (Encode.isEncode(urlStr) == 0)
                        Logger.info("AVPlayUIOfZb", "encodefile4self ret is:" + Encode.Encodefile4self(sourcePath, KeyUtil.getKey(activity)));
                    encoder.setKey(KeyUtil.getKey(activity));
                    urlStr = PathUtil.getProxyUri(urlStr);
                    encoder.start();
                }
                // The proxy branch returns here; the player is created later by encodeHandler once
                // the proxy runs.
                videoUri = urlStr;
                encodeHandler.sendEmptyMessageDelayed(0, 50);
                return;
            } else {
                // Direct path: a source for which isEncode returns 1 is decoded in place with the
                // device key before being opened.
                int encodeRet = Encode.isEncode(urlStr);
                if (encodeRet == 1) {
                    int decodeRet = Encode.Decodefile(urlStr, KeyUtil.getKey(activity));
                    Logger.info("AVPlayUIOfZb", "decodefile ret is:" + decodeRet);
                } else {
                    Logger.info("AVPlayUIOfZb", "decodefile ret is" + encodeRet);
                }
            }


        } catch (Exception e) {
            // After an exception the method still falls through to direct playback with urlStr as
            // it stood when the exception was thrown.
            e.printStackTrace();
            Logger.error("AVPlayUIOfZb", e.toString());
        }

        try {
            createPlayer();
            player.setVideoUri(urlStr);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            player.setSurfaceHolder(surfaceHolder, AppSettings.getInstance().getSurfaceType());
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void storeSpeed(float speed) {
        // Only records the speed; setSpeed also applies it to a live player.
        this.speed = speed;
    }

    @Override
    public int getDuration() {
        // Before createPlayer or after release or an error, callers get 0 instead of a player
        // value.
        if (player == null)
            return 0;
        else
            return player.getDuration();
    }

    @Override
    public int getPosition() {
        if (player == null)
            return 0;
        else
            return player.getPosition();
    }

    @Override

    public void OnVideoSizeChange(int width, int height) {
        // Widths of 0 or less are ignored.
        if (width > 0)
            adjustVideoSize(width, height);
    }

    @Override
    public void onBufferWait() {
        Log.d("AVPlayUIOfZb", "bufferwait");
        // Stalls while seeking or not playing are not reported, so a seek's own buffering does not
        // count as a wait.
        if (!seeking && playing) {
            if (player != null && player.getSpeed() > 1) {
                uiHandler.sendEmptyMessage(4);
            }
            if (playListener != null)
                playListener.onBuffering();
        }
    }

    @Override
    public void onError(int errorCode) {
        Logger.error("AVPlayUIOfZb", "onError.........." + errorCode);
        // Code 1 reports -2 and releases. A stream that is not downloaded, or a source that was
        // already prepared before the release, then either reports 0 or, with no listener, retries
        // once on the direct-decode path.
        if (errorCode == 1) {
            if (playListener != null)
                playListener.onPlayError(-2);
            // Captured before release, which clears prepared.
            boolean wasPrepared = prepared;
            release();
            if ((courseInfo.getPlayType() == 1
                    && !downloaded) || wasPrepared) {
                if (playListener != null)
                    playListener.onPlayError(0);
                else {
                    // Sets the direct path, so the retry below does not start the proxy again.
                    encodeRequested = true;
                    playSource(sourcePath);
                }
            } else
                notifyError();
        } else {
            // Other codes stop progress updates and drop the player without release, so flags and
            // any proxy poll are left in place.
            stopUpdates();
            if (player != null) {
                player.stop();
                player = null;
            }
        }
    }

    @Override
    public void onPrepared() {
        Logger.info("AVPlayUIOfZb", "onPrepared..........");
        // Enables resume, pause, seekTo and the stop call in release.
        prepared = true;

        if (player != null && playListener != null) {
            // prepared is set even when the player or the listener is gone. Only the listener call
            // is skipped.
            playListener.onPlayPrepared();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The percent goes to the main thread as message 2, which drives the loading view.
        Bundle bundle = new Bundle();
        bundle.putInt("percent", percent);
        Message bufMsg = uiHandler.obtainMessage();
        bufMsg.what = 2;
        bufMsg.setData(bundle);
        uiHandler.sendMessage(bufMsg);
        if (percent >= 100) {
            // A full buffer ends the seek, so onBufferWait reports stalls again.
            if (seeking) {
                seeking = false;
            }
        }
    }

    @Override
    public void onCompletion() {
        Logger.info("AVPlayUIOfZb", "onCompletion..........");
        // Message 3 sets completed and notifies the listener on the main thread.
        uiHandler.sendEmptyMessage(3);
    }

    @Override
    public void setSpeed(float speed) {
        storeSpeed(speed);
        if (player != null)
            player.setSpeed(speed);
    }

    @Override
    protected void fallbackPlayback() {
        // With a listener, the first fallback retries on the direct path and a later one reports
        // error 0, because encodeRequested is already true; without a listener it retries each
        // time. A source that is downloaded and was never prepared goes to notifyError.
        boolean wasPrepared = prepared;
        release();
        if ((courseInfo.getPlayType() == 1
                && !downloaded) || wasPrepared) {
            if (playListener != null && encodeRequested) {
                playListener.onPlayError(0);
            } else {
                encodeRequested = true;
                playSource(sourcePath);
            }
        } else
            notifyError();
    }

}
