/*
 * Seeds the shopping store for major 1 with one subject holding two courses, marks both selected,
 * and checks that HasSelectedActivity lists each as name and price and sums them; 300 plus 200.50
 * must show as 500.50, keeping two decimals.
 */
package com.obdera.jianshe.phone.shopping.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HasSelectedActivityTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login();
		ShoppingDataProvider p = new ShoppingDataProvider(RuntimeEnvironment.getApplication());
		// Data goes in as the same JSON shape the server returns, stored under major id 1 for the
		// logged-in user.
		p.saveSubjectCourses(1, "{\"code\":\"1\",\"subjects\":[{\"subjectID\":11,\"subjectName\":\"经济\",\"courses\":["
				+ "{\"courseID\":1101,\"courseName\":\"精讲班\",\"price\":\"300\"},{\"courseID\":1102,\"courseName\":\"习题班\",\"price\":\"200.50\"}]}]}");
		p.setSelected(1101, true);
		p.setSelected(1102, true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void selectedCoursesAndTotalShown() {
		Activity a = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.selected_list);
		// Both selected courses are listed and each adapter item is the display string itself.
		assertEquals(2, list.getCount());
		assertEquals("习题班 ¥200.50", list.getItemAtPosition(1));
		assertEquals("合计：¥500.50", text(a, R.id.selected_total));
	}
}
