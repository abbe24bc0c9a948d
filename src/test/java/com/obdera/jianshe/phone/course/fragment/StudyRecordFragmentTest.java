/*
 * Tests RecordActivity's study-record list for user 1001 and course 1101. Records saved locally as
 * not uploaded are sent to /course/saveHistory, and the list is then filled from /course/history
 * on the stub. rows() counts only the wrapped adapter, leaving out the list's header and footer.
 * The last test checks the empty text, and that tapping a record opens PlayController with its
 * courseware details.
 */
package com.obdera.jianshe.phone.course.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.google.gson.Gson;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.jianshe.phone.course.player.PlayController;
import com.obdera.jianshe.phone.course.ui.RecordActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudyRecordFragmentTest {
	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
		TestSupport.login();
		UserSession.setCourseId("1101");
	}

	private XListView open() {
		activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		return Views.all(activity.getWindow().getDecorView(), XListView.class).get(0);
	}

	private static int rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void savePending() {
		// Gson reads this single-quoted JSON leniently. Saving with false marks the record as not
		// uploaded, so getUploadRecords lists it.
		StudyRecord r = new Gson().fromJson("{uid:'1001',courseId:'1101',cwareId:'w3',videoId:'v3',cName:'2.1 评价指标',"
				+ "videoName:'评价指标',nextBeginTime:30,updateTime:'2024-06-01 08:00:00'}", StudyRecord.class);
		StudyRecordDao.save(r, false);
	}

	@Test
	public void uploadsPendingRecordsThenListsServerHistory() {
		savePending();
		XListView list = open();
		// The pending record shows at once, before any request returns.
		assertEquals(1, rows(list));
		TestSupport.awaitCalls("/course/history", 1);
		StubServer.Req upload = server.requests("/course/saveHistory").get(0);
		// The upload carries platformSource 1. Afterwards nothing is pending, and the server
		// history gives two rows, also stored locally.
		assertEquals("1", upload.param("platformSource"));
		assertTrue(StudyRecordDao.getUploadRecords("1101", "1001").isEmpty());
		assertEquals(2, rows(list));
		assertEquals(2, StudyRecordDao.getRecords("1001", "1101").size());
	}

	@Test
	public void uploadedRecordsStillListServerHistory() {
		StudyRecordDao.save(new Gson().fromJson("{uid:'1001',courseId:'1101',cwareId:'w3',videoId:'v3',"
				+ "updateTime:'2024-06-01 08:00:00'}", StudyRecord.class), true);
		XListView list = open();
		TestSupport.awaitCalls("/course/history", 1);
		assertEquals(2, rows(list));
	}

	@Test
	public void refusedUploadStaysPending() {
		// With a different personal key the upload does not go through, so the record stays
		// pending after the history loads.
		AppSettings.getInstance().setPersonalKey("another-key");
		savePending();
		open();
		TestSupport.awaitCalls("/course/history", 1);
		assertEquals(1, StudyRecordDao.getUploadRecords("1101", "1001").size());
	}

	@Test
	public void emptyStateAndTapOpensThePlayer() {
		UserSession.setCourseId("1201");
		open();
		TestSupport.awaitCalls("/course/history", 1);
		assertNotNull(Views.text(activity.getWindow().getDecorView(), "目前还没有听课记录"));

		UserSession.setCourseId("1101");
		// Stores courseware w1 with videos v1 and v2, so a tapped record can be turned into a
		// player start.
		CourseWareRepository.save("1001", "1101", Arrays.asList(new Gson().fromJson("[{name:'第一章',cwares:[{"
				+ "cwareId:'w1',name:'1.1 利息的计算',videos:[{videoId:'v1'},{videoId:'v2'}]}]}]", CourseGroup[].class)));
		XListView list = open();
		TestSupport.awaitCalls("/course/history", 1);
		TestSupport.setOnline(false);
		// Position 1 is the first record after the header. Offline it only toasts; online it opens
		// the player at index 1 with w1's id and name.
		list.performItemClick(null, 1, 0);
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		TestSupport.setOnline(true);
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals("w1", play.getStringExtra("cwareID"));
		assertEquals("1.1 利息的计算", play.getStringExtra("cName"));
	}
}
