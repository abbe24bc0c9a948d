/*
 * Runs the live classroom screen. On creation it asks the classroom server to enter, stores the
 * returned video lines, starts the live video fragment and then polls for events every three
 * seconds. Each polled event is dispatched by its type: to the video fragment (online count, break
 * state), to a question, subject or result panel in the shared panel container, or to the chat
 * fragment. Every request goes through call(), which tags it with TAG so onDestroy can cancel
 * whatever is still pending. Fragments call back into the public methods here to send answers,
 * close their panels or react to chat rows.
 */
package com.elrotra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrotra.common.AppConfig;
import com.elrotra.common.ServerListManager;
import com.elrotra.fragment.ChatFragment;
import com.elrotra.fragment.FullImageFragment;
import com.elrotra.fragment.FullscreenVideoFragment;
import com.elrotra.fragment.NetLineFragment;
import com.elrotra.fragment.QuestionFragment;
import com.elrotra.fragment.ResultFragment;
import com.elrotra.fragment.SubjectFragment;
import com.elrotra.fragment.VideoFragment;
import com.elrotra.player.VideoPlayer;
import com.elrotra.vo.ImageMessage;
import com.elrotra.vo.LineGroup;
import com.elrotra.vo.MediaMessage;
import com.elrotra.vo.QuestionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播课堂：视频、在线人数与聊天，并按课堂服务器的事件（题目、结果、回答、聊天、人数、课间休息）
 * 显示各面板。事件从课堂服务器轮询得到。
 */
public class MainScene extends FragmentActivity {
	private static final String TAG = "MainScene";
	/** 轮询事件的间隔（毫秒） */
	private static final int POLL_DELAY = 3000;
	/**
	 * Shared Gson instance; ChatFragment also uses it to turn chat events into message objects.
	 */
	public static final Gson gson = new Gson();

	/** 课堂服务器的回复：成功时为回复内容，失败时为null */
	public interface Reply {
		void on(JsonObject o);
	}

	/**
	 * Main-thread handler that runs poller, so each poll and its rescheduling happen on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable poller = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};
	private VideoFragment videoFragment;
	private ChatFragment chatFragment;
	private Fragment questionFragment, subjectFragment, lineFragment, imageFragment, recordFragment;
	private ResultFragment resultFragment;
	/**
	 * resultShown gates answer events into the result panel; polling is true while an events
	 * request is in flight and stops poll() from starting a second one.
	 */
	private boolean resultShown, polling;
	private String stream;
	/** 已收到的事件数 */
	private int since;
	private VideoPlayer audioPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_main);
		chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.live_chat);
		findViewById(R.id.live_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lineFragment = show(lineFragment, new NetLineFragment(), null);
			}
		});
		// 新进课堂按上课状态，课间休息由事件给出
		AppConfig.classRestState = 0;
		// The enter reply has to come first: it supplies the line list and the stream name that
		// changeLine() needs.
		call("enter", null, null, new Reply() {
			@Override
			public void on(JsonObject o) {
				if (o == null) {
					ToastUtil.show(MainScene.this, "进入课堂失败，请检查网络");
					return;
				}
				List<LineGroup> groups = gson.fromJson(o.get("lines"), new TypeToken<List<LineGroup>>() {
				}.getType());
				ServerListManager.getInstance().setLineGroups(groups);
				// The first line of the first group becomes the current server, and rtmpUrl is
				// rebuilt from its ip.
				AppConfig.serverIp = groups.get(0).getLines().get(0).getIp();
				AppConfig.rtmpUrl = "rtmp://" + AppConfig.serverIp + "/videochat";
				stream = o.get("stream").getAsString();
				// The video fragment is created before the first poll, because count and rest
				// events call into videoFragment, which is still null until changeLine() runs.
				changeLine();
				poll();
			}
		});
	}

	public String userName() {
		return UserSession.isLogin() ? UserSession.getUserName() : "游客";
	}

	/** 向课堂服务器发请求：参数（含用户名）放在地址中，body不为空时上传图片 */
	public void call(String path, Map<String, String> params, final byte[] body, final Reply reply) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Put after the caller's entries, so a caller-supplied userName key is always replaced by
		// the session name or the guest name.
		params.put("userName", userName());
		String url = ConfigManager.getInstance().getProperties().getProperty("liveapi") + path;
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST,
				StringUtil.buildUrl(url, params), new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// Only a reply whose code is the string "1" counts as success; any other
						// code reaches the Reply as null, the same as a transport error, so
						// callers handle every failure in one branch.
						JsonObject o = JsonParser.parseString(s).getAsJsonObject();
						reply.on("1".equals(o.get("code").getAsString()) ? o : null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						reply.on(null);
					}
				}) {
			// The body is sent raw as octet-stream; only image uploads pass a non-null body.
			@Override
			public byte[] getBody() {
				return body;
			}

			@Override
			public String getBodyContentType() {
				return "application/octet-stream";
			}
		}, TAG);
	}

	/** 取新事件，之后隔一段时间再取 */
	public void poll() {
		// While an events request is outstanding, further calls (for example from ChatFragment
		// after a send) return at once, and the running request schedules the next poll.
		if (polling) {
			return;
		}
		polling = true;
		// Drops an already scheduled poll, so an early poll does not leave two timer chains
		// running.
		handler.removeCallbacks(poller);
		Map<String, String> params = new HashMap<String, String>();
		params.put("since", String.valueOf(since));
		call("events", params, null, new Reply() {
			@Override
			public void on(JsonObject o) {
				polling = false;
				if (o != null) {
					for (JsonElement e : o.getAsJsonArray("events")) {
						onEvent(e.getAsJsonObject());
					}
					// since advances to the server's next value, so the following request asks
					// only for later events; e.g. since 0 and a reply with next 5 make the next
					// request send since=5.
					since = o.get("next").getAsInt();
				}
				// Scheduled after success and failure alike, so a failed request is simply tried
				// again three seconds later.
				handler.postDelayed(poller, POLL_DELAY);
			}
		});
	}

	private void onEvent(JsonObject e) {
		String type = e.get("type").getAsString();
		Bundle b = new Bundle();
		if (type.equals("count")) {
			AppConfig.onlineCount = e.get("count").getAsInt();
			videoFragment.updateOnlineCount();
		} else if (type.equals("rest")) {
			// Any value other than 1 counts as class in session and brings the live video back.
			AppConfig.classRestState = e.get("on").getAsInt();
			if (AppConfig.classRestState == 1) {
				videoFragment.showClassRest();
			} else {
				videoFragment.showVideoView();
			}
		} else if (type.equals("question")) {
			// Types 1 to 3 open the option panel; type 4, or any other value such as 0, opens the
			// subjective answer panel.
			QuestionInfo q = gson.fromJson(e.get("question"), QuestionInfo.class);
			b.putSerializable("studentVo", q);
			// 只有单选、多选、是非题用选项面板，其余为主观题
			if (q.type >= 1 && q.type <= 3) {
				questionFragment = show(questionFragment, new QuestionFragment(), b);
			} else {
				subjectFragment = show(subjectFragment, new SubjectFragment(), b);
			}
		} else if (type.equals("result")) {
			b.putSerializable("teacherQuestionVo", gson.fromJson(e.get("teacherQuestion"), QuestionInfo.class));
			// Gson is asked for an ArrayList so the result can be cast and stored with
			// putSerializable.
			b.putSerializable("questionVoList", (ArrayList<QuestionInfo>) gson.fromJson(e.get("answers"),
					new TypeToken<ArrayList<QuestionInfo>>() {
					}.getType()));
			resultFragment = (ResultFragment) show(resultFragment, new ResultFragment(), b);
		} else if (type.equals("answer")) {
			// Answers that arrive before the result panel reports itself through onResultShown, or
			// after closeResult, are dropped.
			if (resultShown) {
				resultFragment.addAnswer(gson.fromJson(e.get("answer"), QuestionInfo.class));
			}
		} else if (type.equals("chat")) {
			chatFragment.add(e);
		}
	}

	/** 在面板层显示fragment，先去掉同类的旧面板 */
	private Fragment show(Fragment old, Fragment f, Bundle args) {
		// Arguments are set before the fragment is added, so they are present when its lifecycle
		// starts.
		f.setArguments(args);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (old != null) {
			t.remove(old);
		}
		// commitNow applies the removal and the addition synchronously, so the returned fragment
		// is already attached when the caller stores it.
		t.add(R.id.live_panel, f).commitNow();
		return f;
	}

	/**
	 * Always returns null so callers clear their field in the same assignment; a null fragment is
	 * a no-op.
	 */
	private Fragment close(Fragment f) {
		if (f != null) {
			getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		}
		return null;
	}

	public void closeQuestion() {
		questionFragment = close(questionFragment);
	}

	/** 发送学生的回答 */
	public void sendAnswer(QuestionInfo question) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("answer", gson.toJson(question));
		call("answer", params, null, new Reply() {
			@Override
			public void on(JsonObject o) {
				if (o == null) {
					ToastUtil.show(MainScene.this, "答案提交失败");
				}
			}
		});
	}

	public void closeSubject() {
		subjectFragment = close(subjectFragment);
	}

	public void submitAnswer(QuestionInfo question) {
		sendAnswer(question);
	}

	public void closeResult() {
		resultFragment = (ResultFragment) close(resultFragment);
		// Cleared together with the panel, so answer events stop going to a fragment that has been
		// removed.
		resultShown = false;
	}

	/** 结果面板已显示，此后到达的该题回答都计入其中 */
	public void onResultShown() {
		resultShown = true;
	}

	public void closeFullscreenVideo() {
		recordFragment = close(recordFragment);
		videoFragment.restartPlayback();
	}

	public void closeFullImage() {
		imageFragment = close(imageFragment);
	}

	public void closeNetLinePanel() {
		lineFragment = close(lineFragment);
	}

	/** 按AppConfig中的线路重新连接直播视频 */
	public void changeLine() {
		if (videoFragment != null) {
			// The old fragment gets state 1 and releases its video before it is replaced, so the
			// previous stream stops first.
			videoFragment.state = 1;
			videoFragment.releaseVideo();
		}
		// A new fragment is built for every line change and plays rtmpUrl + "/" + stream; with
		// stream "s1" that is rtmpUrl followed by "/s1".
		videoFragment = new VideoFragment(AppConfig.rtmpUrl + "/" + stream, true);
		getSupportFragmentManager().beginTransaction().replace(R.id.live_video, videoFragment).commitNow();
		videoFragment.updateOnlineCount();
	}

	/** 聊天中的图片：全屏显示（布局中的onClick） */
	public void onImageClick(View v) {
		Bundle b = new Bundle();
		// The clicked view's tag is the row position, which ChatFragment.message uses to find the
		// ImageMessage.
		b.putString("imagePath", ((ImageMessage) chatFragment.message(v)).getUrl());
		imageFragment = show(imageFragment, new FullImageFragment(), b);
	}

	/** 聊天中的录制视频：暂停直播，全屏播放 */
	public void onVideoClick(View v) {
		Bundle b = new Bundle();
		b.putString("videoPath", ((MediaMessage) chatFragment.message(v)).url);
		// Live playback is paused before the recorded video takes the panel; closeFullscreenVideo
		// restarts it.
		videoFragment.pausePlayback();
		recordFragment = show(recordFragment, new FullscreenVideoFragment(), b);
	}

	/** 聊天中的语音：播放 */
	public void onAudioClick(View v) {
		// Only one voice message plays at a time: the previous player is released first, and a
		// released MediaPlayer cannot be reused, so a new VideoPlayer follows.
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		audioPlayer = new VideoPlayer(new VideoPlayer.PlayerListener() {
			// Empty listener: reaching the end or an error does not release the player; that waits
			// for the next click or onDestroy.
			@Override
			public void onCloseRequested() {
			}
		});
		audioPlayer.play(((MediaMessage) chatFragment.message(v)).url, 1);
	}

	/** 上传失败的图片：重发 */
	public void onResendClick(View v) {
		chatFragment.upload((ImageMessage) v.getTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a video fragment exists, volume keys go to it and return true, which keeps the
		// system from handling them as well.
		if (videoFragment != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			videoFragment.volumeUp();
			return true;
		}
		if (videoFragment != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			videoFragment.volumeDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The pending poll is removed and tagged requests are canceled, so no reply reaches this
		// activity after it is destroyed.
		handler.removeCallbacks(poller);
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		super.onDestroy();
	}
}
