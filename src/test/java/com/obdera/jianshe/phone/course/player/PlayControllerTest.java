/*
 * Runs PlayController with ShadowMediaPlayer standing in for playback. setUp registers a create
 * listener, so shadow always refers to the newest player and players counts how many were made.
 * open() builds videos v1 and v2, each declared 300000 ms long with a chosen prepare delay, starts
 * the activity at one of them and idles the main looper. The tests drive play, seek, speed,
 * buffering, errors, prepare timeouts and completion, then check the study records saved and
 * uploaded.
 */
package com.obdera.jianshe.phone.course.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {
	private ShadowMediaPlayer shadow;
	private int players;
	private ActivityController<PlayController> controller;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login();
		// Each new MediaPlayer replaces shadow, so later events go to whichever player is newest
		// at that moment.
		ShadowMediaPlayer.setCreateListener((player, s) -> {
			shadow = s;
			players++;
		});
	}

	private PlayController open(int index, int prepareDelay) {
		ArrayList<CourseVideo> videos = new ArrayList<>();
		for (String id : new String[] { "v1", "v2" }) {
			CourseVideo v = new Gson().fromJson("{videoId:'" + id + "',name:'视频" + id + "',cwareId:'w1',courseId:'1101',"
					+ "playType:1,downloadPath:'/none/w1'}", CourseVideo.class);
			v.url = StubServer.get().base() + "/player/video/" + id + ".mp4";
			// Registers the source so this URL can be played. A delay of -1 never finishes
			// preparing, which the timeout test relies on.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.url), new MediaInfo(300000, prepareDelay));
			videos.add(v);
		}
		controller = Robolectric.buildActivity(PlayController.class,
				new Intent().putExtra("index", index).putExtra("videos", videos)).setup();
		run(300);
		return controller.get();
	}

	private static void run(long millis) {
		// Advances the main looper clock by millis and runs everything due, so timed steps happen
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(PlayController a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playsAndResumesAtTheSavedPosition() {
		// A saved record for v2 with nextBeginTime 65 makes the open at index 1 seek to at least
		// 65000 ms and show the last-position toast.
		StudyRecordDao.save(new Gson().fromJson("{uid:'1001',courseId:'1101',cwareId:'w1',videoId:'v2',nextBeginTime:65,"
				+ "updateTime:'2024-05-01 20:00:00'}", StudyRecord.class), true);
		PlayController a = open(1, 100);
		assertEquals(State.STARTED, shadow.getState());
		assertEquals("视频v2", text(a, R.id.player_title));
		assertEquals(a.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());
		assertTrue(shadow.getCurrentPositionRaw() >= 65000);
		assertEquals(View.GONE, a.findViewById(R.id.loadingView2).getVisibility());
	}

	@Test
	public void pauseResumeSeekAndSpeed() {
		PlayController a = open(0, 0);
		Button play = a.findViewById(R.id.player_play);
		play.performClick();
		assertEquals(State.PAUSED, shadow.getState());
		play.performClick();
		assertEquals(State.STARTED, shadow.getState());
		SeekBar bar = a.findViewById(R.id.player_seek);
		// Calls the seek listener as a user drag to 120500; the position lands within 100 ms of
		// 120000.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120500, true);
		run(10);
		assertEquals(120000, shadow.getCurrentPositionRaw(), 100);
		a.findViewById(R.id.player_speed).performClick();
		assertEquals("1.25X", text(a, R.id.player_speed));
	}

	@Test
	public void slowBufferAfterASeekShowsLoadingAndLowersTheSpeed() {
		PlayController a = open(0, 0);
		// Two speed clicks come before the seek and the buffering start. The loading view then
		// shows, a toast reports the lowered speed, and the label returns to 1.0X; buffering end
		// hides the view again.
		a.findViewById(R.id.player_speed).performClick();
		a.findViewById(R.id.player_speed).performClick();
		SeekBar bar = a.findViewById(R.id.player_seek);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120500, true);
		run(10);
		shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		run(50);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingView2).getVisibility());
		assertEquals("网络或性能较差，已自动降低倍速", ShadowToast.getTextOfLatestToast());
		assertEquals("1.0X", text(a, R.id.player_speed));
		shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		run(50);
		assertEquals(View.GONE, a.findViewById(R.id.loadingView2).getVisibility());
	}

	@Test
	public void playerErrorIsReported() {
		open(0, 0);
		shadow.invokeErrorListener(1, 0);
		run(50);
		assertEquals("视频播放失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerWithoutAListenerBuffersAndRetriesAPreparedSource() {
		PlayController a = open(0, 0);
		CourseVideo v = ((ArrayList<CourseVideo>) a.getIntent().getSerializableExtra("videos")).get(0);
		v.playType = 0;
		ClassroomVideoPlayer p = new ClassroomVideoPlayer(a, R.id.player_surface, v);
		p.start(v.url);
		run(300);
		p.fallbackPlayback();
		run(300);
		p.resume();
		shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		shadow.invokeErrorListener(1, 0);
		run(300);
		assertEquals(4, players);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prepareTimeoutFallsBackOnceThenReports() {
		// With a prepare that never finishes, a second player is made after 15 s with no toast.
		// After another 15 s there is no third player, only the failure toast.
		open(0, -1);
		assertEquals(1, players);
		run(15000);
		assertEquals(2, players);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		run(15000);
		assertEquals(2, players);
		assertEquals("视频播放失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completionPlaysTheNextAndLeavingSavesAndUploadsTheRecord() {
		PlayController a = open(0, 0);
		// Completion of v1 saves its record and starts v2 in the same activity.
		shadow.invokeCompletionListener();
		run(300);
		assertEquals("视频v2", text(a, R.id.player_title));
		assertEquals(State.STARTED, shadow.getState());
		assertNotNull(StudyRecordDao.getRecord("1001", "w1", "v1"));
		// After 5 s of v2, pausing saves a record with nextBeginTime of at least 4. It then
		// uploads that record, so nothing stays pending.
		run(5000);
		controller.pause();
		StudyRecord r = StudyRecordDao.getRecord("1001", "w1", "v2");
		assertTrue(r.nextBeginTime >= 4);
		TestSupport.awaitCalls("/course/saveHistory", 1);
		assertTrue(StudyRecordDao.getUploadRecords("1101", "1001").isEmpty());
	}
}
