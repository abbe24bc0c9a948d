/*
 * Robolectric tests for the exam-centre tab of CwareActivity, run against the test server with a
 * logged-in user. host builds the activity and clicks the tab that tab finds by its visible text
 * in a depth-first search. Each test sets the subject id before calling host, so the fragment's
 * request uses it, and then checks either the loaded list or the error layout.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.ui.ExamActivity;
import com.obdera.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamCenterFragmentTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.login();
	}

	/** 课件页的考试中心标签 */
	private static FragmentActivity host() {
		FragmentActivity host = Robolectric.buildActivity(CwareActivity.class).setup().get();
		tab(host.getWindow().getDecorView(), "考试中心").performClick();
		TestSupport.sleepIdle(50);
		return host;
	}

	static View tab(View v, String text) {
		// contentEquals compares the CharSequence content, so non-String text still matches; the
		// first match in child order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tab(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Returns null when no TextView in the tree has this text, in which case host throws at
		// performClick.
		return null;
	}

	@Test
	public void centresLoadOnceAndAPaperOpensTheExam() {
		UserSession.setSubjectId("11");
		FragmentActivity host = host();
		ListView list = (ListView) host.findViewById(R.id.exam_center_list);
		// Waits for at least three items, since position 1 is read and clicked below.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 2);
		assertEquals("经济模拟考场  经济模拟卷一", list.getItemAtPosition(1).toString());
		// Clicking position 1 starts ExamActivity with that paper, whose view id is 901, and cmd
		// 0.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ExamActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("901", ((ExamPaper) intent.getSerializableExtra("paper")).getPaperViewId());
		assertEquals(0, intent.getIntExtra("cmd", -1));
		// A second host built in the same test must fill its list without another /exam/center
		// request, so the centres are kept after the first load.
		ListView again = (ListView) host().findViewById(R.id.exam_center_list);
		TestSupport.idleUntil(() -> again.getAdapter().getCount() > 2);
		assertEquals(1, server.requests("/exam/center").size());
	}

	@Test
	public void unknownSubjectShowsTheErrorLayout() {
		UserSession.setSubjectId("99");
		FragmentActivity host = host();
		// The reply for subject 99 still counts as a call, and awaitCalls adds time for it to be
		// handled before the visibility checks.
		TestSupport.awaitCalls("/exam/center", 1);
		assertEquals(View.VISIBLE, host.findViewById(R.id.load_err_layout).getVisibility());
		assertEquals(View.INVISIBLE, host.findViewById(R.id.exam_center_list).getVisibility());
	}
}
