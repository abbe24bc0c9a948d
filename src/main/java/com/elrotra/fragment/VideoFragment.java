/*
 * Hosts a live video stream in an IjkVideoView and keeps it playing. onCreateView loads the native
 * player and builds a Handler that the video view reports load, open and error events to. It then
 * plays the path given to the constructor. Open errors and player exceptions release the view and
 * replay the same path unless state is 1. The static lock serialises the calls that touch the
 * video view. The class-rest state in AppConfig switches the fragment between the video and a rest
 * notice. Three errors within one minute raise a toast suggesting another line.
 */
package com.elrotra.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotra.Resource;
import com.elrotra.common.AppConfig;
import com.elrotra.media.AndroidMediaController;
import com.elrotra.media.IjkVideoView;
import com.elrotra.tplayer.core.SDLActivity;
import com.elrotra.tplayer.core.SDLSurface;
import com.elrotra.tplayer.core.VolumeKeyListener;

import java.util.Date;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The lint check for a fragment without a default constructor is suppressed because the path and
 * play mode arrive through this constructor.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements GestureOverlayView.OnGestureListener, SensorEventListener, VolumeKeyListener{
	
	/**播放状态，为1时不再重新播放*/
	public int state=0;	

	/**
	 * Static, so it is shared by all instances and replaced by whichever view was created last;
	 * volumeUp and volumeDown adjust the music stream through it.
	 */
	private	static AudioManager audioManager = null;
	
	/**课间休息状态码*/
	private static int restState=1;

	//播放器同步锁
	public static Object lock=new Object();
	//播放活动
	private static SDLActivity activity = null;
	private static SDLSurface surface = null;
	//最近一次活动时间
	private static long lastActivityTime = 0L;

	private IjkVideoView videoView;
	private TextView onlineCountText;
	private View rootView;
	private Context context;	

	private TableLayout hudView;
	private AndroidMediaController mediaController;

	private Handler handler;

	public final int msgLoadFinished = 10;// 加载完成消息
	public final int msgLoadUnfinished = 11;// 加载未完成消息
	public final int msgOpenError = 12;// 打开失败消息
	public final int msgOpenOk = 13;// 已打开消息
	//插件播放错误
	public final int msgPlayerException = 15;
	public final int msgSeekUpdate = 30;// 进度跳转信息
	private SeekUpdater seekUpdater = null;
	private int seekPosition = 0;// 保存当前跳转点

	private int errorCount = 0;// 错误数量
	private long lastErrorTime = 0;// 最后错误时间

	private ProgressBar loadingBar;
	private TextView classRestView;// 课间休息视图
	
	private Boolean playing=false;//是否开始标志
	private boolean opened = false;// 流是否打开
	private Toast toast = null;	
	
	//传入参数
	private String videoPath;
	private boolean playMode;
	
	public VideoFragment(String videoPath,boolean playMode){
		this.videoPath=videoPath;
		this.playMode=playMode;
	}

	@SuppressLint("ShowToast")
	@Override

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater
				.inflate(Resource.Layout.video_layout, container, false);

		mediaController = new AndroidMediaController(getActivity(), false);	
		
		// The ijkplayer native libraries are loaded before the video view is looked up and used.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		videoView = (IjkVideoView) rootView.findViewById(Resource.Id.video_view);
		initHud();
		context = getActivity();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// The handler is bound to the thread running onCreateView, so its messages are processed
		// only after this method returns, once loadingBar and classRestView below are assigned.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// On an interrupted thread all handling is skipped, but the message is still
				// passed to the base class.
				if (Thread.currentThread().isInterrupted()) {
					super.handleMessage(msg);
					return;
				}
				switch (msg.what) {
				case msgLoadFinished:// 已经加载完成
					Log.i("videoframgment", "MSG_LOAD_FINISHED");
					loadingBar.setVisibility(View.GONE);// 去掉加载中动画
					break;
				case msgLoadUnfinished:// 加载未完成
					Log.i("videoframgment", "MSG_LOAD_UNFINISHED");
					showLoadingBar();// 转圈	
					break;
				case msgOpenError:// 视频文件打开失败
					Log.i("videoframgment", "MSG_OPEN_ERROR");
					onPlaybackError();// 错误信息提示
					// 继续按播放异常处理，重新播放
				case msgPlayerException:// 播放异常，重新播放
					Log.i("videoframgment", "MSG_PLAYER_EXCEPTION");
					synchronized(lock){
						// state 1 means playback must not be restarted, so the retry stops here;
						// the check runs under lock so it cannot interleave with releaseVideo or
						// playVideo on another thread.
						if(state==1)return;
						showLoadingBar();
						// An open error was counted above before falling through.
						if (msg.what != msgOpenError) onPlaybackError();// 错误提示
						videoView.release();
						playVideo(videoPath);
					}
					break;
				case msgOpenOk:
					Log.i("videoframgment", "MSG_OPEN_OK");
					opened = true;
					break;
				case msgSeekUpdate:// 进度跳转信息，只记录日志
					Log.i("videoframgment", "MSG_SEEK_UPDATE");
				}
				super.handleMessage(msg);
			}

		};
		
		//播放开始
		playVideo(videoPath);

		loadingBar = (ProgressBar) rootView.findViewById(Resource.Id.videoloading);// 动画
		classRestView = (TextView) rootView.findViewById(Resource.Id.id_classRestTxt);// 休息动画
		onlineCountText = (TextView) rootView.findViewById(Resource.Id.id_onlineCountTxt);// 在线人数
		videoView.setHandler(handler);
		
		/*设置播放器播放模式*/
		videoView.setMode(playMode);
		videoView.start();
		
		//课间休息状态时显示休息视图
		if(AppConfig.classRestState==restState){
		   this.showClassRest();
		}
		
		return rootView;
	}
	
	
	/*
	 * 播放视频
	 * 
	 * @param videoPath String 视频播放地址
	 */
	protected void playVideo(final String videoPath) {
		Log.i("videofragment", videoPath);
		synchronized(lock){
			if (getActivity() != null) {
				
				/*设置媒体控制*/
				videoView.setMediaController(mediaController);
				videoView.setHudView(hudView);
				
				//添加refer字段
				String playPath=videoPath + " pageUrl=vendor.example";
				// The null check is on the original path, so a null path leaves the view
				// untouched; only a non-null path is set and started.
				if (videoPath != null) {
					videoView.setVideoPath(playPath);
					videoView.setHandler(handler);
					videoView.start();
				}
			}	
		}
	}

	
	/*
	 * 释放播放器
	 * 
	 */
	public void releaseVideo() {

		synchronized(lock){
			if (videoView != null) {
				videoView.release();// 释放播放器
			}
		}
	}
	
	
	
	private class SeekUpdater {

		VideoFragment fragment = null;
		boolean running = false;

		/**
		 * cancel also removes any msgSeekUpdate messages still queued on the fragment's handler,
		 * so fragment must be set before it is called.
		 */
		public void cancel() {
			running = false;
			fragment.handler.removeMessages(msgSeekUpdate);
		}

	}
	
	/*
	 * 展示土司
	 * 
	 * @param text String 土司内容
	 * 
	 * @param type int 类型
	 */
	protected void showToast(String text, int type) {
		// A single Toast is reused, so a new message replaces the current text instead of queueing
		// another toast.
		if (toast == null) {
			toast = Toast.makeText(context, text, type);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
	
	private void showLoadingBar() {
		// During class rest the loading bar stays hidden, so reload attempts do not cover the rest
		// notice.
		if (AppConfig.classRestState != restState) {
			loadingBar.setVisibility(View.VISIBLE);// 显示加载中动画
		}
	}
	
	/**
	 * 播放错误！次数过多进行提醒
	 * **/
	public void onPlaybackError() {
		errorCount += 1;
		
		long now = now();
		// Errors are counted in a window that starts at its first error. With errors at 0 s, 20 s
		// and 40 s, the third falls within 60 000 ms, shows the toast and restarts the window. An
		// error 60 s or more after the window start resets the count to 0, so that error itself is
		// not counted.
		if (lastErrorTime == 0) {
			lastErrorTime = now;
		} else if (now - lastErrorTime < 1000 * 60) {
			// 1分钟内出错
			if (errorCount >= 3) {
				showToast("当前网络线路不好，请切换其他线路！", Toast.LENGTH_LONG);
				lastErrorTime = now;
				errorCount = 0;
			}
		} else {
			lastErrorTime = now;
			errorCount = 0;
		}
	}
	
	/**
	 * 得到当前时间
	 * **/
	private long now() {
		return new Date().getTime();
	}
	
	/*
	 * 更新在线人数
	 */
	public void updateOnlineCount() {
		if (onlineCountText != null) {
			onlineCountText.setText("在线(" + AppConfig.onlineCount + ")");
		}
	}	
	
	/**
	 * 设置VIEW可见性
	 * */
	public void setVideoVisibility(int type) {
		synchronized(lock){
			if (videoView != null) {
				// Only type 1 shows the video; any other value sets it GONE, removing it from
				// layout.
				if (type == 1) {
					videoView.setVisibility(View.VISIBLE);
				} else {
					videoView.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	 * 暂停播放
	 */
	public void pausePlayback() {
		synchronized(lock){
			videoView.pause();
		}
	}

	/**
	 * 再次开始播放
	 */
	public void restartPlayback() {
		synchronized(lock){
			// Java monitors are re-entrant, so the nested synchronized block in playVideo does not
			// block this thread while it replays the stored videoPath.
			this.playVideo(this.videoPath);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent arg0) {
	}
	
	@Override
	public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
	}
	
	@Override
	public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {
	}
	
	@Override
	public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {
	}
	
	@Override
	public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {
	}

	@Override
	public void volumeUp() {
		
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	@Override
	public void volumeDown() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.onProgress(1,false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onProgress(int percentage,boolean checkFirst){
		
	}
	
	private void initHud(){
		
	}
	
	/**
	 * The rest notice replaces the video: loading is hidden, seek updates are cancelled when a
	 * SeekUpdater exists, and the video view is set GONE; showVideoView reverses the visibility
	 * part only.
	 */
	public void showClassRest() {
		loadingBar.setVisibility(View.GONE);// 去掉加载中动画
		classRestView.setVisibility(View.VISIBLE);// 课堂休息动画
		if (seekUpdater != null) {
			seekUpdater.cancel();
		}
		setVideoVisibility(0);// 隐藏视频视图
		
	}
	
	public void showVideoView(){		
		classRestView.setVisibility(View.GONE);// 去掉课间休息视图
		setVideoVisibility(1);// 显示视频视图
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
