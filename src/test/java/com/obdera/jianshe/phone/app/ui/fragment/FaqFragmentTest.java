/*
 * Drives the FAQ topic board under Robolectric against the stub server: tests build
 * FaqUserCourseActivity, or the course screen for the tab test, wait on /faq/topicList requests,
 * and check the XListView rows, the error layout and the started intents. The XListView carries a
 * header at position 0 and a footer at the end, which list, rows and title account for. addTopic
 * edits the stub's faq.json in place, so only requests made after it return the new topics.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.db.FaqDatabase;
import com.obdera.jianshe.phone.faq.ui.FaqInfoActivity;
import com.obdera.jianshe.phone.faq.ui.FaqUserCourseActivity;
import com.obdera.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// REQUEST_MODE is static, so it is set again before every test rather than kept from an
		// earlier one.
		FaqFragment.REQUEST_MODE = 100;
		TestSupport.login();
		UserSession.setCourseId("1101");
	}

	/** 页面中某类控件，按显示顺序 */
	public static <T extends View> List<T> views(View v, Class<T> type) {
		// Pre-order walk: a view comes before its children, and children come in index order. The
		// instanceof check sits in the loop condition, so a plain view ends the loop at once.
		List<T> list = new ArrayList<T>();
		if (type.isInstance(v)) {
			list.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			list.addAll(views(((ViewGroup) v).getChildAt(i), type));
		}
		return list;
	}

	/** 页面上可见的文字 */
	public static String texts(View v) {
		// Each shown text is followed by '|', so labels A and B give A|B|. A check like contains("
		// 请连接网络|重试") therefore proves the message sits right before the retry label.
		StringBuilder sb = new StringBuilder();
		for (TextView t : views(v, TextView.class)) {
			// isShown also checks ancestors, so text inside a hidden layout is left out.
			if (t.isShown()) {
				sb.append(t.getText()).append('|');
			}
		}
		return sb.toString();
	}

	private ActivityController<FaqUserCourseActivity> open(int calls) {
		// setup runs create, start and resume; the call counts a test passes rise 1, 2, 3, 4, so
		// they are running totals for the test.
		ActivityController<FaqUserCourseActivity> c = Robolectric.buildActivity(FaqUserCourseActivity.class).setup();
		if (calls > 0) {
			TestSupport.awaitCalls("/faq/topicList", calls);
		}
		return c;
	}

	private static XListView list(Activity a) {
		return views(a.getWindow().getDecorView(), XListView.class).get(0);
	}

	private static String title(XListView list, int row) {
		// Position 0 is the header, so data row n sits at position n + 1.
		return ((FaqTopic) list.getItemAtPosition(row + 1)).getTitle();
	}

	private static int rows(XListView list) {
		// Removes the header and footer: two topics give a count of 4 and 2 rows.
		return list.getCount() - 2;
	}

	private static void pull(XListView list) {
		// A 500-pixel downward drag, long enough to start a refresh, as the request awaited after
		// each pull shows.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
	}

	private void addTopic(String id, String course) {
		server.data("faq.json").getAsJsonArray("topics").add(JsonParser.parseString("{\"topicID\":\"" + id
				+ "\",\"userID\":\"1001\",\"courseID\":\"" + course + "\",\"title\":\"新问题" + id
				+ "\",\"createTime\":\"2024-04-01 08:00:00\",\"faqs\":[{\"faqID\":\"" + id
				+ "\",\"content\":\"内容\",\"createTime\":\"2024-04-01 08:00:00\",\"replyContent\":\"\"}]}"));
	}

	@Test
	public void boardListsTopicsRefreshesAndOpensOne() {
		Activity a = open(1).get();
		XListView list = list(a);
		StubServer.Req req = server.requests("/faq/topicList").get(0);
		assertEquals("1101", req.param("courseID"));
		// end 10 is the size of the first page; the seed data holds two topics for course 1101.
		assertEquals("10", req.param("end"));
		assertEquals(2, rows(list));
		assertEquals("名义利率与有效利率的区别", title(list, 0));
		assertEquals(2, new FaqDatabase().getTopics("1101", "1001").size());

		addTopic("200", "1101");
		pull(list);
		TestSupport.awaitCalls("/faq/topicList", 2);
		assertEquals(3, rows(list));
		assertEquals("新问题200", title(list, 0));

		// Position 2 is data row 1, which is the former first topic now that 200 sits on top; its
		// id is 102.
		list.performItemClick(null, 2, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(FaqInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("102", ((FaqTopic) started.getSerializableExtra("faqEntity")).getId());
	}

	@Test
	public void offlineBoardShowsCacheOrRetry() {
		open(1);
		TestSupport.setOnline(false);
		// The online open filled the local store, so this offline open shows those 2 rows and only
		// toasts.
		XListView list = list(open(0).get());
		assertEquals(2, rows(list));
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

		UserSession.setCourseId("1201");
		// Course 1201 has nothing stored, so the offline open shows the error layout instead of
		// rows.
		LoadErrLayout err = views(open(0).get().getWindow().getDecorView(), LoadErrLayout.class).get(0);
		assertTrue(texts(err).contains(" 请连接网络|重试"));
		TestSupport.setOnline(true);
		// Child 1 is the retry control; the offline opens sent nothing, so this click makes
		// request 2.
		err.getChildAt(1).performClick();
		TestSupport.awaitCalls("/faq/topicList", 2);
		assertTrue(texts(err).contains(" 没有找到数据"));
		assertFalse(texts(err).contains("重试"));
	}

	@Test
	public void trialUserServerErrorAndResumeAfterLoadMore() {
		UserSession.setLogin(false);
		Activity trial = open(0).get();
		TestSupport.sleepIdle(300);
		// Not logged in, the board shows the trial refusal and sends no request.
		assertTrue(texts(trial.getWindow().getDecorView()).contains("抱歉，该功能暂不提供试用"));
		assertTrue(server.requests("/faq/topicList").isEmpty());

		UserSession.setLogin(true);
		UserSession.setCourseId("1201");
		for (int i = 0; i < 12; i++) {
			addTopic(String.valueOf(300 + i), "1201");
		}
		ActivityController<FaqUserCourseActivity> c = open(1);
		XListView list = list(c.get());
		assertEquals(10, rows(list));
		// The last adapter position is the footer. Its click asks for the next page, starting at
		// 11, one past the 10 rows shown.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		TestSupport.awaitCalls("/faq/topicList", 2);
		assertEquals("11", server.requests("/faq/topicList").get(1).param("start"));
		assertEquals(12, rows(list));
		// 返回页面时重新取第一页，不重复追加
		c.pause().resume();
		TestSupport.awaitCalls("/faq/topicList", 3);
		assertEquals(10, rows(list));

		// JsonObject.add replaces the topics array with the number 0. The refresh then fails, the
		// 10 rows stay, and the header label goes back to its pull-down text.
		server.data("faq.json").add("topics", new JsonPrimitive(0));
		pull(list);
		TestSupport.awaitCalls("/faq/topicList", 4);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals(10, rows(list));
		assertEquals("下拉刷新", ((TextView) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText());
	}

	@Test
	public void courseScreenFaqTabShowsTheBoardAndFoldsTheTabsOnScroll() {
		CwareActivity a = Robolectric.buildActivity(CwareActivity.class).setup().get();
		View tab = ExamCenterFragmentTest.tab(a.getWindow().getDecorView(), "答疑");
		tab.performClick();
		TestSupport.awaitCalls("/faq/topicList", 1);
		assertTrue(rows(list(a)) > 0);
		// Assumes the FAQ fragment is the manager's first. Its listener folds the tab bar to GONE,
		// and a pull refresh shows the bar again.
		FaqFragment faq = (FaqFragment) a.getSupportFragmentManager().getFragments().get(0);
		faq.listener.onListScrollUp();
		assertEquals(View.GONE, ((View) tab.getParent()).getVisibility());
		pull(list(a));
		TestSupport.awaitCalls("/faq/topicList", 2);
		assertEquals(View.VISIBLE, ((View) tab.getParent()).getVisibility());
	}
}
