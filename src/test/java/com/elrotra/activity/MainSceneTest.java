/*
 * Robolectric tests for the live-class screen MainScene, run against StubServer. setUp starts the
 * server, builds the activity and waits until the chat list holds four seeded messages, so every
 * test begins after the initial load. Teacher actions are simulated by POSTing to /live/teacher
 * and then waiting for the scene's next /live/events poll to finish. Student answers are checked
 * by parsing the answer parameter the server recorded. The tests cover entering class, each
 * question type, result tallies, chat text and images, photo upload, line switching and media
 * playback.
 */
package com.elrotra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.common.AppConfig;
import com.elrotra.fragment.FullImageFragment;
import com.elrotra.fragment.FullscreenVideoFragment;
import com.elrotra.fragment.QuestionFragment;
import com.elrotra.fragment.ResultFragment;
import com.elrotra.fragment.SubjectFragment;
import com.elrotra.vo.ImageMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.stub.StubServer;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class MainSceneTest {
	private StubServer server;
	private MainScene scene;

	@Before
	public void setUp() {
		server = TestSupport.server();
		scene = Robolectric.buildActivity(MainScene.class).setup().get();
		// Four is the seeded chat count; later tests read rows 0 to 3 and expect new messages at
		// index 4 and beyond.
		TestSupport.idleUntil(() -> chat().getCount() == 4);
	}

	private ListView chat() {
		return (ListView) scene.findViewById(R.id.chat_list);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Fragment panel() {
		return scene.getSupportFragmentManager().findFragmentById(R.id.live_panel);
	}

	private String videoPath() {
		// Read by reflection because the address being played is kept in a private field named
		// path.
		return ReflectionHelpers.getField(scene.findViewById(R.id.video_view), "path");
	}

	/** 老师端的操作，然后等下一次轮询的事件 */
	private void teacher(String query) throws Exception {
		post("/live/teacher?" + query);
		nextPoll();
	}

	private void nextPoll() {
		// Polls are counted before waiting, so the check below requires a poll that started after
		// the teacher action.
		int n = server.requests("/live/events").size();
		// Advances the main looper's clock by 3 s so that a delayed poll posted to it can run; the
		// real-time wait that follows is for the HTTP reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Also waits for the scene's polling flag to be false, so the reply has been applied to
		// the views before any assertion runs.
		TestSupport.idleUntil(() -> server.requests("/live/events").size() > n
				&& !(Boolean) ReflectionHelpers.getField(scene, "polling"));
	}

	/** 等服务器收到n次请求（TestSupport.awaitCalls每次检查都会重置服务器） */
	private void await(String path, int n) {
		TestSupport.idleUntil(() -> server.requests(path).size() >= n);
	}

	private void post(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setRequestMethod("POST");
		// Requiring 200 makes a rejected teacher action fail here rather than at a later, less
		// clear assertion.
		assertEquals(200, c.getResponseCode());
	}

	private JsonObject sentAnswer(int i) {
		return JsonParser.parseString(server.requests("/live/answer").get(i).param("answer")).getAsJsonObject();
	}

	/** 选项列表的第i行 */
	private void pick(int i) {
		ListView list = (ListView) panel().getView().findViewById(R.id.radioOptions);
		// A short idle lets the list lay out its rows; getChildAt indexes visible rows only, so
		// row i must be on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(i).performClick();
	}

	@Test
	public void enterClass() throws Exception {
		assertEquals("rtmp://127.0.0.1/videochat/class1001 pageUrl=vendor.example", videoPath());
		assertEquals(View.GONE, scene.findViewById(R.id.videoloading).getVisibility());
		assertEquals("在线(36)", text(scene.findViewById(android.R.id.content), R.id.id_onlineCountTxt));
		// The enter request carries the guest name because setUp never logs in.
		assertEquals("游客", server.requests("/live/enter").get(0).param("userName"));

		// Rest on hides the video and shows the rest notice; rest off reverses both.
		teacher("action=rest&on=1");
		assertEquals(View.VISIBLE, scene.findViewById(R.id.id_classRestTxt).getVisibility());
		assertEquals(View.GONE, scene.findViewById(R.id.video_view).getVisibility());
		teacher("action=rest&on=0");
		assertEquals(View.GONE, scene.findViewById(R.id.id_classRestTxt).getVisibility());
		assertEquals(View.VISIBLE, scene.findViewById(R.id.video_view).getVisibility());

		AudioManager am = (AudioManager) scene.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 means one volume-up press must give exactly 6, which shows the scene
		// itself raises the music stream.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		scene.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void singleChoiceQuestion() throws Exception {
		teacher("action=question&id=q1");
		View v = panel().getView();
		assertTrue(panel() instanceof QuestionFragment);
		assertEquals("单选题", text(v, R.id.titleType));
		// Submitting with nothing selected only shows a warning and sends no answer.
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals("请选择之后再点提交！", text(v, R.id.warnTxt));
		assertTrue(server.requests("/live/answer").isEmpty());

		// Picking B and then A leaves only A, so a single-choice pick replaces the previous one;
		// the answer is sent as the index string "0".
		pick(1);
		pick(0);
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals("您答对了！正确答案是A", text(v, R.id.warnTxt));
		// A disabled submit button prevents a second answer to the same question.
		assertFalse(v.findViewById(R.id.submitBtn).isEnabled());
		await("/live/answer", 1);
		assertEquals("q1", sentAnswer(0).get("id").getAsString());
		assertEquals("[\"0\"]", sentAnswer(0).get("answers").toString());

		v.findViewById(R.id.closeBtn).performClick();
		assertNull(panel());
	}

	@Test
	public void multipleAndTrueFalseQuestions() throws Exception {
		teacher("action=question&id=q2");
		View v = panel().getView();
		assertEquals("多选题", text(v, R.id.titleType));
		// Picks C, then B, then B again, then A. The repeated B toggles it off, leaving A and C,
		// which are sent in index order as "0","2".
		pick(2);
		pick(1);
		pick(1);
		pick(0);
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals("您答对了！正确答案是AC", text(v, R.id.warnTxt));
		await("/live/answer", 1);
		assertEquals("[\"0\",\"2\"]", sentAnswer(0).get("answers").toString());
		// 滚动时复用的行显示它新选项的勾选状态
		ListView list = (ListView) v.findViewById(R.id.radioOptions);
		// Row 0's view reused for option 1 must show unchecked, and row 1's view reused for option
		// 2 must show checked, so the adapter sets the icon from the option and not from the
		// recycled view.
		assertEquals(R.drawable.checkbtn, icon(list.getAdapter().getView(1, list.getChildAt(0), list), R.id.checkSelected));
		assertEquals(R.drawable.checkselectedbtn, icon(list.getAdapter().getView(2, list.getChildAt(1), list), R.id.checkSelected));

		teacher("action=question&id=q3");
		v = panel().getView();
		assertEquals("是非题", text(v, R.id.titleType));
		pick(1);
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals("您答错了！正确答案是对", text(v, R.id.warnTxt));
		await("/live/answer", 2);
		assertEquals("[\"0\"]", sentAnswer(1).get("answers").toString());
	}

	private int icon(View row, int id) {
		// getCreatedFromResId tells which drawable resource the ImageView was last set from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void subjectiveQuestion() throws Exception {
		teacher("action=question&id=q4");
		View v = panel().getView();
		assertTrue(panel() instanceof SubjectFragment);
		// Submitting empty text shows the warning.
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.warnTxt).getVisibility());
		((EditText) v.findViewById(R.id.anserEdit)).setText("事前、事中、事后控制");
		// Ten characters typed leave 190, so the limit is 200.
		assertEquals("(剩余190个字符)", text(v, R.id.wordCountWarn));
		v.findViewById(R.id.submitBtn).performClick();
		// After a valid submit, the answer is echoed read-only, the edit box is disabled and the
		// warning is hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.anserTitle).getVisibility());
		assertFalse(v.findViewById(R.id.anserEdit).isEnabled());
		assertEquals("事前、事中、事后控制", text(v, R.id.anserContent));
		assertEquals(View.GONE, v.findViewById(R.id.warnTxt).getVisibility());
		await("/live/answer", 1);
		assertEquals("q4", sentAnswer(0).get("id").getAsString());
		assertEquals("事前、事中、事后控制", sentAnswer(0).get("answers").getAsJsonArray().get(0).getAsString());
	}

	@Test
	public void results() throws Exception {
		teacher("action=result&id=q1");
		View v = panel().getView();
		assertTrue(panel() instanceof ResultFragment);
		// The seeded q1 tally has two answers, with A at 50%; a zero share is shown as "0",
		// without a percent sign.
		assertEquals("当前回答情况(共2人回答):", text(v, R.id.resultWarn));
		ListView list = (ListView) v.findViewById(R.id.resultOptionList);
		assertEquals(3, list.getCount());
		assertEquals("50%", row(list, 0));
		assertEquals("0", row(list, 1));

		// 结果显示后，其他学员的回答陆续到达
		post("/live/answer?answer=" + Uri.encode("{\"id\":\"q1\",\"answers\":[\"1\"]}"));
		post("/live/answer?answer=" + Uri.encode("{\"id\":\"q3\",\"answers\":[\"1\"]}"));
		nextPoll();
		assertEquals("当前回答情况(共3人回答):", text(v, R.id.resultWarn));
		assertEquals("33%", row(list, 1));

		// 多选题只统计完全答对的人数
		teacher("action=result&id=q2");
		v = panel().getView();
		assertEquals("当前回答情况(共0人回答):", text(v, R.id.resultWarn));
		// Of the two q2 answers, only ["0","2"] matches AC exactly, so the single row shows 1 of 2
		// = 50%.
		post("/live/answer?answer=" + Uri.encode("{\"id\":\"q2\",\"answers\":[\"0\",\"2\"]}"));
		post("/live/answer?answer=" + Uri.encode("{\"id\":\"q2\",\"answers\":[\"0\"]}"));
		nextPoll();
		// Looked up again because the list has to be read after the poll has refreshed the panel.
		list = (ListView) v.findViewById(R.id.resultOptionList);
		assertEquals(1, list.getCount());
		assertEquals("50%", row(list, 0));
		v.findViewById(R.id.closeBtn).performClick();
		assertNull(panel());
	}

	private String row(ListView list, int i) {
		// Passing null builds a fresh row, so no recycled view state affects the text.
		return text(list.getAdapter().getView(i, null, list), R.id.singleOptionTxt);
	}

	@Test
	public void chatTextAndImage() throws Exception {
		View first = chat().getAdapter().getView(0, null, chat());
		assertEquals("王老师", text(first, R.id.tv_username));
		assertEquals("09:00:05", text(first, R.id.tv_sendtime));
		assertEquals("同学们好，今天讲进度控制。", text(first, R.id.tv_chatcontent));

		((EditText) scene.findViewById(R.id.chat_input)).setText("老师好");
		scene.findViewById(R.id.chat_send).performClick();
		// The sent message is appended as row 4.
		TestSupport.idleUntil(() -> chat().getCount() == 5);
		assertEquals("老师好", text(chat().getAdapter().getView(4, null, chat()), R.id.tv_chatcontent));

		// Row 1 is the seeded image message; its button opens the full-size image panel.
		chat().getAdapter().getView(1, null, chat()).findViewById(R.id.btn_img_back).performClick();
		assertTrue(panel() instanceof FullImageFragment);
		ImageView image = (ImageView) panel().getView().findViewById(R.id.image);
		// The image loads asynchronously, so the test waits for a drawable before checking it.
		TestSupport.idleUntil(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(((PhotoView) image).canZoom());
		long t = SystemClock.uptimeMillis();
		// A 50 ms tap on the zoomable image, followed by 500 ms of looper time, closes the panel;
		// the idle lets a delayed single-tap callback run.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(panel());
	}

	/** 点图片按钮，在选图对话框中点按钮，返回它启动的Intent */
	private Intent pickPhoto(int button) {
		scene.findViewById(R.id.chat_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dialog = scene.getSupportFragmentManager().findFragmentByTag("photo");
		dialog.getView().findViewById(button).performClick();
		// getNextStartedActivity returns the Intent that the dialog button started, without
		// running any camera or gallery app.
		return shadowOf(scene).getNextStartedActivity();
	}

	private boolean uploaded(int row) {
		// The row must be the last one and its URL must point at the server, which shows the image
		// has been uploaded rather than still being local.
		return chat().getCount() == row + 1
				&& ((ImageMessage) chat().getAdapter().getItem(row)).getUrl().startsWith(server.base());
	}

	@Test
	public void photoFromCameraFailsThenResendsAndFromGallery() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_empty.png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = pickPhoto(R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// 相机没写入照片：服务器拒收，显示重发
		shadowOf(scene).receiveResult(camera, Activity.RESULT_OK, null);
		// A state of -1 marks an upload that failed.
		TestSupport.idleUntil(() -> ((ImageMessage) chat().getAdapter().getItem(4)).getState() == -1);
		View row = chat().getAdapter().getView(4, null, chat());
		assertEquals(View.VISIBLE, row.findViewById(R.id.uploadFailLogo).getVisibility());
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing the PNG to the camera's output path and then tapping the fail icon retries the
		// upload with real bytes, which succeeds.
		Files.write(Paths.get(file.getPath()), png);
		row.findViewById(R.id.uploadFailLogo).performClick();
		TestSupport.idleUntil(() -> uploaded(4));
		assertEquals(View.GONE, chat().getAdapter().getView(4, null, chat()).findViewById(R.id.uploadFailLogo)
				.getVisibility());

		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content URI serves the same PNG bytes, so the gallery branch reads them through the
		// content resolver.
		shadowOf(scene.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		Intent pick = pickPhoto(R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(scene).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		TestSupport.idleUntil(() -> uploaded(5));

		// 相机写好照片后返回空的Intent
		camera = pickPhoto(R.id.btn_take_photo);
		Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png);
		shadowOf(scene).receiveResult(camera, Activity.RESULT_OK, new Intent());
		TestSupport.idleUntil(() -> uploaded(6));
	}

	@Test
	public void switchLine() {
		scene.findViewById(R.id.live_line).performClick();
		ListView groups = (ListView) panel().getView().findViewById(R.id.id_lineList);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, groups.getCount());
		// 滚动时复用的行只显示它新线路组的线路
		View recycled = groups.getAdapter().getView(0, groups.getChildAt(1), groups);
		assertEquals(2, ((ViewGroup) recycled.findViewById(R.id.id_itemContainer)).getChildCount());
		ViewGroup lines = (ViewGroup) groups.getChildAt(0).findViewById(R.id.id_itemContainer);
		assertEquals("电信二", text(lines.getChildAt(1), R.id.id_lineNameTXT));
		// Choosing group 0's second line sets the global server IP, restarts the stream from the
		// new host and closes the panel.
		lines.getChildAt(1).performClick();
		assertEquals("127.0.0.2", AppConfig.serverIp);
		assertEquals("rtmp://127.0.0.2/videochat/class1001 pageUrl=vendor.example", videoPath());
		assertNull(panel());
	}

	/** 播放器读取地址：服务器不供应的媒体放不出 */
	private static MediaInfo fetch(DataSource source) {
		try {
			URL url = new URL(ReflectionHelpers.<String>getField(source, "dataSource"));
			// A non-200 reply or a connection failure gives null, which ShadowMediaPlayer treats
			// as unplayable media; a 200 gives 5000 ms of media with no prepare delay.
			return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200 ? new MediaInfo(5000, 0) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void recordedVideoAndVoice() {
		ShadowMediaPlayer.setMediaInfoProvider(MainSceneTest::fetch);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects player shadows in creation order: index 0 is the video and index 1 is the voice
		// clip.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		chat().getAdapter().getView(2, null, chat()).findViewById(R.id.btn_video_back).performClick();
		assertTrue(panel() instanceof FullscreenVideoFragment);
		SurfaceView surface = (SurfaceView) panel().getView().findViewById(R.id.full_videoView);
		// Robolectric never creates the surface, so its callbacks are fired by hand to let the
		// fragment start video playback.
		shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
		chat().getAdapter().getView(3, null, chat()).findViewById(R.id.btn_audio_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The video and the voice clip play at the same time.
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals(State.STARTED, players.get(1).getState());
		// Tapping the video closes the panel, and the live stream resumes at its original address.
		surface.performClick();
		assertNull(panel());
		assertEquals("rtmp://127.0.0.1/videochat/class1001 pageUrl=vendor.example", videoPath());
	}
}
