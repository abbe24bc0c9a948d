/*
 * Checks the pay button on the course selection screens. Logged in and online, it opens
 * HasSelectedActivity. Offline, it only toasts, with no dialog and no started activity. Online but
 * logged out, it shows a login confirm whose button starts LoginActivity with HasSelectedActivity
 * as the page to return to. payOn builds the given host and clicks its btn_pay, so the same
 * behaviour is checked from both ChooseSubjectAndCourseActivity and ChooseMajorActivity.
 */
package com.obdera.jianshe.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayClickListenerTest {
	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * The host is built through setup(), so the button is clicked on a resumed activity.
	 */
	private Activity payOn(Class<? extends Activity> host) {
		Activity a = Robolectric.buildActivity(host).setup().get();
		a.findViewById(R.id.btn_pay).performClick();
		return a;
	}

	@Test
	public void loggedInPayOpensSelectedCourses() {
		TestSupport.login();
		Activity a = payOn(ChooseSubjectAndCourseActivity.class);
		assertEquals(HasSelectedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineWarnsAndLoggedOutAsksToLogIn() {
		TestSupport.setOnline(false);
		Activity a = payOn(ChooseMajorActivity.class);
		assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// No dialog shows the network check runs before the login check.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The same activity is reused after going online, so the next click must see the new
		// network state rather than a cached one.
		TestSupport.setOnline(true);
		a.findViewById(R.id.btn_pay).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getHolder().titleView.getText().toString());
		assertEquals("登录", dialog.getHolder().confirmView.getText().toString());
		dialog.getHolder().confirmView.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(HasSelectedActivity.class, login.getSerializableExtra("CLASS_EXTRA"));
	}
}
