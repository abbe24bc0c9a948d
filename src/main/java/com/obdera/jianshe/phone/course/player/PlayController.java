/*
 * Plays a list of course videos passed in the intent, starting at the given index, with
 * play/pause, speed and seek controls. Each video gets a new ClassroomVideoPlayer. When it is
 * prepared, the saved record for that video sets the start position; when it completes, the
 * position is saved and the next video starts. Pausing the activity also saves the current
 * position as a pending record and calls RecordUploader.upload.
 */
package com.obdera.jianshe.phone.course.player;

import java.util.ArrayList;
import java.util.Date;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.util.DateUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;
import com.obdera.classroom.cdelplayer.BasePlayerUI;
import com.obdera.record.RecordUploader;

/**
 * 播放课件视频：播放列表videos中第index个，已下载的播放本地文件；从上次的位置续播，播完接着播下一个；
 * 离开时把位置和时间存为听课记录并上传
 */
public class PlayController extends FragmentActivity implements BasePlayerUI.PlayListener {
	/**
	 * Speeds that the speed button cycles through. speedIndex points into this array, and 0 means
	 * normal speed.
	 */
	private static final float[] SPEEDS = { 1f, 1.25f, 1.5f, 2f };
	private ArrayList<CourseVideo> videos;
	private int index;
	private ClassroomVideoPlayer player;
	private TextView titleView;
	private Button playButton;
	private Button speedButton;
	private SeekBar seekBar;
	private int speedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_player);
		// A missing or empty list closes the screen before any view or player is set up, which is
		// why onPause and onDestroy check player for null.
		videos = (ArrayList<CourseVideo>) getIntent().getSerializableExtra("videos");
		if (videos == null || videos.isEmpty()) {
			ToastUtil.show(this, "暂无视频");
			finish();
			return;
		}
		titleView = (TextView) findViewById(R.id.player_title);
		playButton = (Button) findViewById(R.id.player_play);
		speedButton = (Button) findViewById(R.id.player_speed);
		seekBar = (SeekBar) findViewById(R.id.player_seek);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label is the only play state kept. Showing the pause label means the
				// video is playing, so a tap pauses it and swaps the label.
				boolean pause = "暂停".equals(playButton.getText().toString());
				if (pause) {
					player.pause();
				} else {
					player.resume();
				}
				playButton.setText(pause ? "播放" : "暂停");
			}
		});
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 1, 1.25, 1.5, 2 and back to 1.
				setSpeed((speedIndex + 1) % SPEEDS.length);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only drags by the user seek; without this check, progress set by onPlayProgress
				// would also seek the player.
				if (fromUser) {
					player.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		int start = getIntent().getIntExtra("index", 0);
		// An out-of-range index falls back to the first video.
		play(start >= 0 && start < videos.size() ? start : 0);
	}

	private void play(int i) {
		index = i;
		CourseVideo video = videos.get(i);
		titleView.setText(video.name);
		// A fresh player is created for each video; onPlayComplete releases the previous one
		// before calling this.
		player = new ClassroomVideoPlayer(this, R.id.player_surface, video);
		player.setPlayListener(this);
		player.setDownloaded(video.isDownloaded());
		player.setSpeed(SPEEDS[speedIndex]);
		// A downloaded video plays from videoId.mp4 in the ware folder; otherwise its url is
		// streamed.
		player.start(video.isDownloaded() ? video.getLocalPath() : video.url);
	}

	private void setSpeed(int i) {
		speedIndex = i;
		// Also called with index 0, so after a reset the label shows 1.0X.
		player.setSpeed(SPEEDS[i]);
		speedButton.setText(SPEEDS[i] + "X");
	}

	/**
	 * 保存当前视频的听课记录（待上传）
	 */
	private void saveRecord() {
		// Nothing is saved unless the player reports a positive duration.
		if (player.getDuration() > 0) {
			CourseVideo v = videos.get(index);
			StudyRecord r = new StudyRecord();
			r.uid = UserSession.getUid();
			r.courseId = v.courseId;
			r.subjectId = v.subjectId;
			r.cwId = v.cwId;
			r.cwareId = v.cwareId;
			r.cName = v.cName;
			r.cwareUrl = v.cwareUrl;
			r.videoId = v.videoId;
			r.videoName = v.name;
			// Converts milliseconds to whole seconds, rounding down, so 95800 ms is saved as 95.
			r.nextBeginTime = player.getPosition() / 1000;
			r.updateTime = DateUtil.format(new Date());
			// Stored as not uploaded, replacing any earlier record for the same user, ware and
			// video.
			StudyRecordDao.save(r, false);
		}
	}

	@Override
	public void onPlayPrepared() {
		// The seek bar range is the duration in the player's millisecond units, the same units
		// getPosition and seekTo use.
		seekBar.setMax(player.getDuration());
		CourseVideo v = videos.get(index);
		StudyRecord r = StudyRecordDao.getRecord(UserSession.getUid(), v.cwareId, v.videoId);
		// Resumes from the saved second, so nextBeginTime 95 seeks to 95000 ms. Without a record,
		// playback starts at 0.
		player.seekAndResume(r == null ? 0 : r.nextBeginTime * 1000);
	}

	@Override
	public void onPlayComplete() {
		saveRecord();
		// After the last video the player is left as it is; playback does not wrap to the first
		// video.
		if (index + 1 < videos.size()) {
			player.release();
			// The old player is released and its updates stopped before play replaces the
			// reference.
			player.stopUpdates();
			play(index + 1);
		}
	}

	@Override
	public void onBuffering() {
		// Buffering drops the speed back to normal and updates the label to match.
		if (speedIndex > 0) {
			setSpeed(0);
		}
	}

	@Override
	public void onPlayError(int code) {
		if (code != -2) {
			ToastUtil.show(this, "视频播放失败，请稍后重试");
		}
	}

	@Override
	public void onPlayProgress(int position, int duration) {
		seekBar.setProgress(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Saves first, while the position is current, then calls RecordUploader.upload, then
			// pauses the player.
			saveRecord();
			RecordUploader.upload();
			player.pause();
			playButton.setText("播放");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// Stops updates and releases the player so it does not outlive the activity.
			player.stopUpdates();
			player.release();
		}
	}
}
