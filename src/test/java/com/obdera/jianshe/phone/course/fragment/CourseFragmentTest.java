/*
 * Tests CourseFragment, held in title_container of CourseActivity, against the stub's
 * /course/subject. Bought courses become indicator tabs, while logout, no purchase, offline and a
 * rejected session fall back to the tip view or the error layout. It also checks that a reply
 * arriving after the activity is gone is ignored. Further tests cover an unread FAQ push showing a
 * tab tip, and the audition screen's major picker switching the fragment to major mode.
 */
package com.obdera.jianshe.phone.course.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.util.TipUtils;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.Major;
import com.obdera.jianshe.phone.course.request.SubjectRequest;
import com.obdera.jianshe.phone.course.ui.AuditionMainActivity;
import com.obdera.jianshe.phone.course.ui.CourseActivity;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.faq.ui.FaqMainActivity;
import com.obdera.jianshe.phone.jpush.JPushHistoryContentProvider;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
	}

	private CourseFragment open() {
		CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		return (CourseFragment) a.getSupportFragmentManager().findFragmentById(R.id.title_container);
	}

	@Test
	public void showsMySubjectsAndOpensACourse() {
		TestSupport.buy("1101", "1201");
		TestSupport.login();
		CourseFragment f = open();
		TestSupport.awaitCalls("/course/subject", 1);
		// Courses 1101 and 1201 give two subject tabs, which are also stored for user 1001.
		assertEquals(2, f.indicatorItems.size());
		assertEquals("建设工程项目管理", f.indicatorItems.get(1).getName());
		assertEquals(2, CourseQuery.getSubjects("1001").size());
		// Loading subjects with purchases sets the FAQ flag to "1"; with none, the next test sees
		// "0".
		assertEquals("1", AppSettings.getInstance().getFaqBuyFlag("1001"));
		View page = f.indicatorViews.get(0).getView();
		// Page 0 shows the subject's classes. Tapping the 精讲班 row opens CwareActivity and makes
		// 1101 the current course, marked paid.
		assertNotNull(Views.text(page, "建设工程经济 习题班（试听）"));
		Views.text(page, "建设工程经济 精讲班").performClick();
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(CwareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1101", UserSession.getCourseId());
		assertTrue(UserSession.isPaidUser());
	}

	@Test
	public void loggedOutAndNoCourseTips() {
		CourseFragment f = open();
		assertEquals(View.VISIBLE, f.tipView.getVisibility());
		assertEquals(View.GONE, f.descText.getVisibility());
		// Logged out, the tip shows, the description stays hidden, and no subject request is sent.
		assertTrue(server.requests("/course/subject").isEmpty());

		// 种子用户没有购买课程
		TestSupport.login();
		f = open();
		TestSupport.awaitCalls("/course/subject", 1);
		assertEquals(View.VISIBLE, f.tipView.getVisibility());
		assertEquals(TipUtils.getTipText(), f.descText.getText().toString());
		assertEquals("0", AppSettings.getInstance().getFaqBuyFlag("1001"));
		// No indicator is built when the user owns nothing.
		assertNull(f.indicator);
	}

	@Test
	public void offlineWithNothingLocalThenRetry() {
		TestSupport.buy("1101", "1201");
		TestSupport.login();
		TestSupport.setOnline(false);
		CourseFragment f = open();
		// Offline with nothing stored, the screen shows a toast plus the error layout. A retry
		// once online loads two tabs and hides the layout.
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNotNull(Views.text(f.errLayout, "本地没有课程数据"));
		TestSupport.setOnline(true);
		Views.text(f.errLayout, "重试").performClick();
		TestSupport.awaitCalls("/course/subject", 1);
		assertEquals(View.GONE, f.errLayout.getVisibility());
		assertEquals(2, f.indicatorItems.size());
	}

	@Test
	public void rejectedSessionLogsOut() {
		TestSupport.login();
		// An expired sid makes the stub reply -9, kept in the static SubjectRequest.code. That
		// reply logs the user out and shows updateFailTip.
		UserSession.setSid("expired");
		CourseFragment f = open();
		TestSupport.awaitCalls("/course/subject", 1);
		assertFalse(UserSession.isLogin());
		assertEquals("-9", SubjectRequest.code);
		assertEquals(View.VISIBLE, f.tipView.getVisibility());
		assertEquals(CourseFragment.updateFailTip, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutTakesTheTabsOffTheScreen() {
		TestSupport.buy("1101", "1201");
		TestSupport.login();
		ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class).setup();
		TestSupport.awaitCalls("/course/subject", 1);
		CourseFragment f = (CourseFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.title_container);
		View tabs = f.indicator.getView();
		UserSession.setLogin(false);
		c.pause().resume();
		assertEquals(View.VISIBLE, f.tipView.getVisibility());
		// After logout and resume, the old tab view is detached from its parent, not just hidden.
		assertNull(tabs.getParent());
	}

	@Test
	public void leavingBeforeTheSubjectsArriveDropsTheReply() {
		TestSupport.login();
		CountDownLatch left = new CountDownLatch(1);
		// The stub handler blocks on the latch, so its -9 reply can only come after the activity
		// is destroyed. The user staying logged in shows the reply was ignored.
		server.route("/course/subject", r -> {
			left.await();
			return StubServer.fail("-9", "请重新登录");
		});
		Robolectric.buildActivity(CourseActivity.class).setup().pause().stop().destroy();
		left.countDown();
		// Lets the released reply be delivered before checking.
		TestSupport.sleepIdle(300);
		assertTrue(UserSession.isLogin());
	}

	@Test
	public void faqAnswerTipOpensFaq() {
		TestSupport.buy("1101", "1201");
		TestSupport.login();
		CourseFragment f = open();
		TestSupport.awaitCalls("/course/subject", 1);
		ContentValues v = new ContentValues();
		v.put("type", "ask");
		v.put("state", 0);
		// Inserts an unread (state 0) ask push; the fragment then shows a view tagged has on its
		// tab layout.
		f.getActivity().getContentResolver().insert(JPushHistoryContentProvider.URI_JPUSH_HISTORY, v);
		TestSupport.sleepIdle(100);
		View tip = f.indicator.getTabLayout().findViewWithTag("has");
		tip.performClick();
		// Clicking the tip hides it and opens FaqMainActivity. It also marks every unread row as
		// read, so no state 0 row is left.
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(FaqMainActivity.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
		try (Cursor c = f.getActivity().getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				null, "state = 0", null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void auditionPicksAMajorAndShowsItsCourses() {
		TestSupport.login();
		AuditionMainActivity a = Robolectric.buildActivity(AuditionMainActivity.class).setup().get();
		// AuditionMainActivity first starts itself for a result. Building a second instance from
		// that intent gives the major picker.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		AuditionMainActivity p = Robolectric.buildActivity(AuditionMainActivity.class, pick).setup().get();
		TestSupport.awaitCalls("/course/majorList", 1);
		android.widget.ListView list = p.findViewById(R.id.lv_major_list);
		list.performItemClick(null, 1, 1);
		// Picking list position 1 returns result code 1227 with the chosen major and finishes the
		// picker.
		assertEquals(1227, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		Intent data = shadowOf(p).getResultIntent();
		assertEquals("二级建造师", ((Major) data.getSerializableExtra("major")).getName());

		// Handing that result back to the first screen switches its fragment to major mode with
		// that major's courses.
		shadowOf(a).receiveResult(pick, 1227, data);
		TestSupport.sleepIdle(100);
		CourseFragment f = (CourseFragment) a.getSupportFragmentManager().findFragmentById(R.id.title_container);
		assertTrue(f.isMajorMode());
		assertEquals("建设工程施工管理 精讲班", f.indicatorItems.get(0).getName());
	}
}
