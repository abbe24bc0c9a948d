/*
 * Tests the subject and course screen for one major. It requests subjects and courses with the
 * user id and shows them grouped in an expandable list, with purchased courses disabled. Ticks are
 * recorded in ShoppingDataProvider and survive a pull refresh that updates prices. A failed or
 * offline load toasts without retrying. The subject cursor read on resume is closed. start passes
 * the major id and display name as the same extras ChooseMajorActivity sends.
 */
package com.obdera.jianshe.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.stub.StubServer;

import java.lang.reflect.Field;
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
public class ChooseSubjectAndCourseActivityTest {
	private static final String COURSES = "/shopping/subjectCourse";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	private ChooseSubjectAndCourseActivity start(int majorId) {
		Intent intent = new Intent().putExtra("Major_Id", majorId).putExtra("Major_Name", "一级建造师[一级建造师]");
		return Robolectric.buildActivity(ChooseSubjectAndCourseActivity.class, intent).setup().get();
	}

	/**
	 * Scans only laid-out children, so the course must be on screen; matching by prefix is needed
	 * because row text ends with the price, and a miss throws an AssertionError naming the course.
	 */
	private static CheckBox course(ExpandableListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof CheckBox && ((CheckBox) list.getChildAt(i)).getText().toString().startsWith(name)) {
				return (CheckBox) list.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void subjectsAndCoursesLoadedAndTicked() {
		TestSupport.login();
		// Course 1101 is marked bought, which the test expects to appear as the disabled row
		// checked below.
		TestSupport.buy("1101");
		ChooseSubjectAndCourseActivity a = start(1);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.exlv);
		TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals("1001", server.requests(COURSES).get(0).param("userId"));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Group 1 must already be expanded once the adapter is set.
		assertTrue(list.isGroupExpanded(1));
		assertEquals("一级建造师[一级建造师]", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		TestSupport.sleepIdle(100);
		// 已购买的课程不能勾选
		assertFalse(course(list, "建设工程经济 精讲班").isEnabled());
		course(list, "建设工程经济 习题班").performClick();
		// The tick is persisted at once: the first selected course read back from the store has id
		// 1102.
		assertEquals(1102, new ShoppingDataProvider(a).getSelectedCourses().get(0).id);

		// Raising the second stub course's price to 180 and pulling refetches; the row must show
		// the new price and keep its tick.
		server.data("common.json").getAsJsonArray("courses").get(1).getAsJsonObject().addProperty("price", "180");
		ChooseMajorActivityTest.pull(list);
		TestSupport.awaitCalls(COURSES, 2);
		assertEquals("建设工程经济 习题班 ¥180", course(list, "建设工程经济 习题班").getText().toString());
		assertTrue(course(list, "建设工程经济 习题班").isChecked());
	}

	@Test
	public void failedOrOfflineRequestToasts() {
		// Logged out with major 99, the request carries an empty userId, fails with a toast and is
		// made exactly once.
		start(99);
		TestSupport.awaitCalls(COURSES, 1);
		assertEquals("", server.requests(COURSES).get(0).param("userId"));
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests(COURSES).size());

		// Offline, the second start must toast without sending another request, leaving the count
		// at 1.
		TestSupport.setOnline(false);
		start(1);
		TestSupport.sleepIdle(200);
		assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests(COURSES).size());
	}

	@Test
	public void resumeClosesTheSubjectCursorItChecks() throws Exception {
		// Built without a Major_Name extra, which the screen must tolerate.
		ActivityController<ChooseSubjectAndCourseActivity> c = Robolectric
				.buildActivity(ChooseSubjectAndCourseActivity.class, new Intent().putExtra("Major_Id", 1)).setup();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.exlv);
		TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
		final List<Cursor> cursors = new ArrayList<>();
		// The fragment's private dataProvider field is replaced by reflection with a subclass that
		// records every subject cursor it hands out, so renaming that field breaks this test.
		Field provider = SubjectCourseFragment.class.getDeclaredField("dataProvider");
		provider.setAccessible(true);
		provider.set(c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container),
				new ShoppingDataProvider(c.get()) {
					@Override
					public Cursor getSubjectCursor(int majorId) {
						cursors.add(super.getSubjectCursor(majorId));
						return cursors.get(cursors.size() - 1);
					}
				});
		// The pause and resume must query the subjects again and close that cursor; only the first
		// recorded one is checked.
		c.pause().resume();
		assertTrue(cursors.get(0).isClosed());
	}
}
