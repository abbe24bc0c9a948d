/*
 * Covers the screens reached from the home page, each built directly under Robolectric with the
 * intent extras the home screen would pass. Requests go to the StubServer from TestSupport, and
 * each test waits on the endpoint's call count before reading list adapters, toasts or results.
 * Most screens share the list id R.id.list and the title and empty-view ids, which the small
 * helpers read.
 */
package com.obdera.jianshe.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.BannerActivity;
import com.obdera.jianshe.phone.app.ui.CareExamActivity;
import com.obdera.jianshe.phone.app.ui.FamousTeacherListActivity;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.home.ui.ExamTimeActivity;
import com.obdera.jianshe.phone.home.ui.InforActivity;
import com.obdera.jianshe.phone.home.ui.SubjectSelectActivity;
import com.obdera.jianshe.phone.single.ui.EventsActivity;
import com.obdera.jianshe.phone.single.ui.SignInActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTargetsTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	/**
	 * Builds and runs the activity with the given intent through setup(), returning it ready for
	 * view lookups.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signInListsTheRecordsAndChecksInOnceADay() {
		TestSupport.login();
		SignInActivity a = open(SignInActivity.class, new Intent());
		TestSupport.awaitCalls("/home/signRecords", 1);
		assertEquals(1, list(a).getAdapter().getCount());
		a.findViewById(R.id.title_right).performClick();
		TestSupport.awaitCalls("/home/signRecords", 2);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// The first tap adds today's record (1 becomes 2). The second tap is refused with the
		// already-signed toast, and the count stays 2.
		assertEquals(2, list(a).getAdapter().getCount());
		a.findViewById(R.id.title_right).performClick();
		TestSupport.awaitCalls("/home/signRecords", 3);
		assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(a).getAdapter().getCount());
	}

	@Test
	public void listsLoadForTheirMajorAndOpenTheirItems() {
		ExamTimeActivity time = open(ExamTimeActivity.class,
				new Intent().putExtra("majorID", "1").putExtra("majorName", "一级建造师"));
		TestSupport.awaitCalls("/home/examTime", 1);
		// The title joins the majorName extra with the exam-time label.
		assertEquals("一级建造师 考试时间", text(time, R.id.title_text));
		assertEquals(2, list(time).getAdapter().getCount());
		// Major "9" has no exam times, so the empty view shows the no-data text.
		ExamTimeActivity none = open(ExamTimeActivity.class, new Intent().putExtra("majorID", "9"));
		TestSupport.awaitCalls("/home/examTime", 2);
		assertEquals("暂无考试时间", text(none, R.id.list_empty));

		InforActivity infor = open(InforActivity.class, new Intent().putExtra("majorID", "1").putExtra("name", "一级建造师"));
		TestSupport.awaitCalls("/home/inforList", 1);
		// Row 1 of the news list opens WebDetailActivity on that item's page URL.
		list(infor).performItemClick(null, 1, 1);
		Intent page = shadowOf(infor).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/home/page/news102"));

		EventsActivity events = open(EventsActivity.class, new Intent());
		TestSupport.awaitCalls("/home/events", 1);
		list(events).performItemClick(null, 0, 0);
		assertEquals(BannerActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
		// An event without a mobile page shows a toast instead of starting a screen.
		list(events).performItemClick(null, 1, 1);
		assertEquals("暂无手机活动详细介绍", ShadowToast.getTextOfLatestToast());

		FamousTeacherListActivity teachers = open(FamousTeacherListActivity.class, new Intent());
		TestSupport.awaitCalls("/home/teachers", 1);
		assertEquals(2, list(teachers).getAdapter().getCount());
	}

	@Test
	public void offlineListsTellSoAndSendNothing() {
		// While offline, the events screen writes the network message into its empty view. No
		// request reaches the server even after 200 ms of idling.
		TestSupport.setOnline(false);
		EventsActivity events = open(EventsActivity.class, new Intent());
		TestSupport.sleepIdle(200);
		assertEquals("网络不给力哦...", text(events, R.id.list_empty));
		assertTrue(server.requests("/home/events").isEmpty());
	}

	@Test
	public void majorPickersReturnOrSaveTheChosenMajor() {
		// With flag "0" the picker returns a result instead of saving: code 2, the clicked
		// position (2), and it finishes.
		SubjectSelectActivity select = open(SubjectSelectActivity.class, new Intent().putExtra("flag", "0"));
		assertEquals(3, list(select).getAdapter().getCount());
		list(select).performItemClick(null, 2, 2);
		assertEquals(2, shadowOf(select).getResultCode());
		assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("position", -1));
		assertTrue(select.isFinishing());

		CareExamActivity care = open(CareExamActivity.class, new Intent().putExtra("EXTRA_FLAG", "每日一练"));
		// CareExamActivity saves the choice instead: row 1 stores major id "2" in AppSettings.
		list(care).performItemClick(null, 1, 1);
		assertEquals("2", AppSettings.getInstance().getMajorId());
	}

	@Test
	public void webDetailLoadsTheUrlAndSharesItsContent() {
		// The url and title extras decide what is loaded and shown. shareContent becomes the start
		// of the shared text.
		WebDetailActivity web = open(WebDetailActivity.class, new Intent().putExtra("url", server.base() + "/home/page/x")
				.putExtra("title", "建筑书店").putExtra("shareContent", "建筑书店"));
		assertEquals("建筑书店", text(web, R.id.title_text));
		assertEquals(server.base() + "/home/page/x", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		web.findViewById(R.id.title_right).performClick();
		// Sharing starts a chooser, and the actual ACTION_SEND intent is carried inside it under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(web).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the shareContent followed by a space and then further text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("建筑书店 "));
	}
}
