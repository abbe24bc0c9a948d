/*
 * Tests major selection in ChooseMajorActivity. It fetches majors from the stub server and lists
 * them, refetches on pull-down, and only warns when offline. A major row swaps in a category list
 * sorted by pinyin initial, with a letter side bar. Picking a category starts
 * ChooseSubjectAndCourseActivity with its id and name. Request counts on MAJORS show how many
 * fetches each action costs; setUp only creates the server, so the network is online unless a test
 * turns it off.
 */
package com.obdera.jianshe.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseMajorActivityTest {
	private static final String MAJORS = "/shopping/majorList";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	/** 等服务器收到n次调用（TestSupport.awaitCalls每次轮询都重置服务器） */

	/** 下拉列表头部，松开即刷新 */
	static void pull(View list) {
		// Down at y=10, move to y=800, up at y=800: one long downward drag released in place,
		// which is what the header needs to refresh; event times are zero since only positions
		// matter.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	/**
	 * Builds a fresh row view through the adapter instead of reading laid-out children, so any
	 * position works; a TextView row is read directly, other rows through R.id.name.
	 */
	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.name))).getText().toString();
	}

	private ChooseMajorActivity start() {
		return Robolectric.buildActivity(ChooseMajorActivity.class).setup().get();
	}

	@Test
	public void majorsFetchedWhenStoreEmptyAndRefreshed() {
		ChooseMajorActivity a = start();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Loading is asynchronous, so this waits for the adapter to exist and hold all five rows
		// before checking names.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("一级建造师", row(list, 1));
		assertEquals("造价工程师", row(list, 3));
		assertEquals(View.GONE, a.findViewById(R.id.title_progress).getVisibility());

		// 下拉刷新总是重新获取
		server.data("common.json").getAsJsonArray("majors").add(JsonParser.parseString("{\"id\":\"4\",\"name\":\"监理工程师\"}"));
		pull(list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("监理工程师", row(list, 4));

		// 刷新得到空列表：列表清空，再自动取一次后不再取
		server.data("common.json").add("majors", new JsonArray());
		pull(list);
		// Trace of fetches: 1 at start, 2 on the first pull, 3 on this pull which returns empty, 4
		// from the automatic retry; after 300 ms of idling the count must still be 4 and the
		// adapter left with 2 rows.
		TestSupport.awaitCalls(MAJORS, 4);
		TestSupport.sleepIdle(300);
		assertEquals(4, server.requests(MAJORS).size());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void majorsOfflineWarns() {
		TestSupport.setOnline(false);
		ChooseMajorActivity a = start();
		TestSupport.sleepIdle(200);
		assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Offline, no request may be made at all and the title progress must end hidden.
		assertEquals(0, server.requests(MAJORS).size());
		assertEquals(View.GONE, a.findViewById(R.id.title_progress).getVisibility());
	}

	@Test
	public void majorRowOpensCategoryListWhoseRowOpensSubjects() {
		ChooseMajorActivity a = start();
		ListView majors = (ListView) a.findViewById(android.R.id.list);
		TestSupport.idleUntil(() -> majors.getAdapter() != null && majors.getAdapter().getCount() == 5);
		// Clicking major position 1 costs a second call to the same endpoint, this time for its
		// categories; the list id then shows those categories.
		majors.performItemClick(null, 1, 1);
		TestSupport.awaitCalls(MAJORS, 2);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		// 按拼音首字母排序：二(E) 一(Y) 造(Z)
		assertEquals("二级建造师", row(list, 0));
		assertEquals("造价工程师", row(list, 2));

		View bar = a.findViewById(R.id.sidrbar);
		// A touch at 25.5/27 of the bar's height lands in the middle of slot 25 of 27 equal slots,
		// which the bar must map to Z and show in the dialog view.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		TextView dialog = (TextView) a.findViewById(R.id.dialog);
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		TestSupport.sleepIdle(100);
		// After an idle the list selection moves to position 2, the first Z entry.
		assertEquals(2, list.getSelectedItemPosition());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseSubjectAndCourseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("Major_Id", -1));
		// The name extra repeats the major name in brackets after the chosen row's name, the same
		// form the next test file passes in.
		assertEquals("一级建造师[一级建造师]", next.getStringExtra("Major_Name"));
	}

	@Test
	public void categoryListFailureToasts() {
		ChooseMajorActivity a = start();
		ListView majors = (ListView) a.findViewById(android.R.id.list);
		TestSupport.idleUntil(() -> majors.getAdapter() != null && majors.getAdapter().getCount() == 5);
		// Removing majors from the stub data makes the category fetch fail; the failure toast must
		// appear while the side bar stays shown.
		server.data("common.json").remove("majors");
		majors.performItemClick(null, 2, 2);
		TestSupport.awaitCalls(MAJORS, 2);
		TestSupport.idleUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.sidrbar).isShown());
	}
}
