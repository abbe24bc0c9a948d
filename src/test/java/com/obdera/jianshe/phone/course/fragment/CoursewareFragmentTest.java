/*
 * Tests the courseware list on CwareActivity for course 1101 and subject 11. Paid users get
 * /course/cware and others get /course/freeCware, both stored through CourseWareRepository. open()
 * builds the activity and waits for the first request to the given path, child() renders one child
 * row, and pull() drags the EListView to refresh. The last test follows a lesson through
 * VideoActivity to PlayController, then checks that resuming the list fetches progress.
 */
package com.obdera.jianshe.phone.course.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdera.frame.widget.EListView;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.player.PlayController;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.course.ui.VideoActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoursewareFragmentTest {
	private StubServer server;
	private ActivityController<CwareActivity> controller;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
		TestSupport.login();
		TestSupport.buy("1101");
		UserSession.setCourseId("1101");
		UserSession.setSubjectId("11");
	}

	private EListView open(String path) {
		controller = Robolectric.buildActivity(CwareActivity.class).setup();
		if (path != null) {
			// A null path is for offline opens, where no request is expected.
			TestSupport.awaitCalls(path, 1);
		}
		return controller.get().findViewById(R.id.expand_listview_courseware);
	}

	private static String child(EListView list, int group, int child) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Builds the child row without a recycled view; the rows checked are plain TextViews.
		return ((android.widget.TextView) a.getChildView(group, child, false, null, list)).getText().toString();
	}

	private static void pull(EListView list, float dy) {
		// Events carry the current uptime, and the drag moves dy pixels downward.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, dy, 0));
	}

	@Test
	public void paidUserGetsFullListAndPullRefreshes() {
		UserSession.setPaidUser(true);
		EListView list = open("/course/cware");
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Video rows add two spaces and the learned percentage after the lesson name; the handout
		// row has none.
		assertEquals("1.1 利息的计算  已学50%", child(list, 0, 0));
		assertEquals("1.2 本章讲义", child(list, 0, 1));
		assertEquals(2, CourseWareRepository.getCwares("1101", "1001").size());

		pull(list, 500);
		TestSupport.awaitCalls("/course/cware", 2);
		TestSupport.setOnline(false);
		// Offline, a pull sends nothing and only toasts.
		pull(list, 500);
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherUsersGetTheFreeList() {
		UserSession.setPaidUser(false);
		EListView list = open("/course/freeCware");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// Free coursewares are stored per course, with no user id.
		assertEquals(1, CourseWareRepository.getFreeCwares("1101").size());
	}

	@Test
	public void emptyOfflineAndRetry() {
		// Course 9999 gets an empty free list, which shows the no-data text.
		UserSession.setCourseId("9999");
		open("/course/freeCware");
		assertNotNull(Views.text(controller.get().findViewById(R.id.load_err_layout), "暂无数据！"));

		UserSession.setCourseId("1101");
		TestSupport.setOnline(false);
		// An offline open sends nothing, so there is no request to await; sleepIdle lets the error
		// layout appear.
		EListView list = open(null);
		TestSupport.sleepIdle(300);
		android.view.View err = controller.get().findViewById(R.id.load_err_layout);
		assertNotNull(Views.text(err, "网络断开,请连接后重试"));
		Views.text(err, "重试").performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		TestSupport.setOnline(true);
		Views.text(err, "重试").performClick();
		// This is the test's second freeCware request, because the first was for 9999.
		TestSupport.awaitCalls("/course/freeCware", 2);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void videoOpensItsListTextShowsDialogProgressUpdatesOnReturn() {
		UserSession.setPaidUser(true);
		EListView list = open("/course/cware");
		// Flat positions count the pull header at 0 and group 0 at 1. Position 3 is the handout
		// row, which opens a text dialog. Position 2 is lesson 1.1, which starts VideoActivity
		// with courseware w1.
		list.performItemClick(null, 3, 0);
		assertNotNull(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "资金的时间价值是指"));
		list.performItemClick(null, 2, 0);
		Intent video = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("w1", ((CourseWare) video.getSerializableExtra("cware_extra")).getCwareId());

		VideoActivity va = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		ListView videos = Views.all(va.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(2, videos.getAdapter().getCount());
		// The video list has no header, so position 1 is the second video, v2. Index 1 is passed
		// along with the whole list.
		videos.performItemClick(null, 1, 1);
		Intent play = shadowOf(va).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals("v2", ((ArrayList<CourseVideo>) play.getSerializableExtra("videos")).get(1).videoId);

		JsonObject h = new JsonObject();
		h.addProperty("uid", "1001");
		h.addProperty("cwareId", "w1");
		h.addProperty("videoId", "v1");
		// Adding a v1 history entry to the stub's course.json and resuming makes the list fetch
		// /course/cwareProgress. That raises lesson 1.1 to 100% on screen and in the repository.
		server.data("course.json").getAsJsonArray("history").add(h);
		controller.pause().resume();
		TestSupport.awaitCalls("/course/cwareProgress", 1);
		assertEquals("1.1 利息的计算  已学100%", child(list, 0, 0));
		assertEquals(1.0, CourseWareRepository.getCware("w1").progress, 0);
	}
}
