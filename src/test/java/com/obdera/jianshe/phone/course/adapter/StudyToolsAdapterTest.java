/*
 * Checks the study-tool grid under each course on CourseActivity. setUp logs in as user 1001 with
 * courses 1101 and 1201 bought and waits for the subject list. tap() clicks one tool and returns
 * the screen it started. 建设工程经济 习题班 is course 1102, which is not bought; 精讲班 is 1101.
 */
package com.obdera.jianshe.phone.course.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.view.ViewGroup;
import android.widget.GridView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.ui.CourseActivity;
import com.obdera.jianshe.phone.course.ui.RecordActivity;
import com.obdera.jianshe.phone.exam.ui.ErrorExamActivity;
import com.obdera.jianshe.phone.exam.ui.ExamRecordActivity;
import com.obdera.jianshe.phone.exam.ui.StoreExamActivity;
import com.obdera.jianshe.phone.faq.ui.FaqCourseActivity;
import com.obdera.jianshe.phone.faq.ui.FaqUserCourseActivity;
import com.obdera.jianshe.phone.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StudyToolsAdapterTest {
	private Activity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.setOnline(true);
		TestSupport.login();
		TestSupport.buy("1101", "1201");
		activity = Robolectric.buildActivity(CourseActivity.class).setup().get();
		TestSupport.awaitCalls("/course/subject", 1);
	}

	/** Taps tool i under the course and returns the screen it started, or null. */
	private Intent tap(String course, int i) {
		// The course label's parent holds that course's tool grid at child 1. Views.text returns
		// null when no shown label starts with the course name, and this line then throws.
		GridView grid = (GridView) ((ViewGroup) Views.text(activity.getWindow().getDecorView(), course).getParent())
				.getChildAt(1);
		// getView builds a fresh view for position i, and clicking it runs the adapter's handler.
		// getNextStartedActivity pops the intent, so each tap sees only what it started.
		grid.getAdapter().getView(i, null, grid).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void notBoughtCourseOpensOnlyTheFaqTools() {
		// Tapping a tool of an unbought course starts nothing and toasts, but it still makes 1102
		// the current course.
		assertNull(tap("建设工程经济 习题班", 2));
		assertEquals("购课后可享受该服务", ShadowToast.getTextOfLatestToast());
		assertEquals("1102", UserSession.getCourseId());

		// User 1001's FAQ flag decides tool 1. With "0" it refuses with faq_no_3free_ask; with "2"
		// it opens the ask screen for subject 11.
		AppSettings.getInstance().setFaqBuyFlag("1001", "0");
		assertNull(tap("建设工程经济 习题班", 1));
		assertEquals(activity.getString(R.string.faq_no_3free_ask), ShadowToast.getTextOfLatestToast());
		AppSettings.getInstance().setFaqBuyFlag("1001", "2");
		Intent ask = tap("建设工程经济 习题班", 1);
		assertOpens(FaqCourseActivity.class, ask);
		assertTrue(ask.getBooleanExtra("isFromCenter", false));
		assertEquals("11", ask.getStringExtra("subjectId"));

		// Logged out, tools 0 and 1 send the user to login instead.
		UserSession.setLogin(false);
		assertOpens(LoginActivity.class, tap("建设工程经济 习题班", 0));
		assertOpens(LoginActivity.class, tap("建设工程经济 习题班", 1));
	}

	@Test
	public void boughtCourseOpensEveryTool() {
		assertOpens(FaqUserCourseActivity.class, tap("建设工程经济 精讲班", 0));
		Intent errors = tap("建设工程经济 精讲班", 2);
		assertOpens(ErrorExamActivity.class, errors);
		// Tools 2 and 3 open the error and favourite exam screens, with type "0" and "1".
		assertEquals("0", errors.getStringExtra("type"));
		assertEquals("11", errors.getStringExtra("subjectId"));
		Intent favourites = tap("建设工程经济 精讲班", 3);
		assertOpens(StoreExamActivity.class, favourites);
		assertEquals("1", favourites.getStringExtra("type"));
		assertOpens(ExamRecordActivity.class, tap("建设工程经济 精讲班", 4));
		assertOpens(RecordActivity.class, tap("建设工程经济 精讲班", 5));
		assertEquals("1101", UserSession.getCourseId());
	}
}
