/*
 * Exercises the "mine" tab of HomeActivity. Logged in, each menu row, the account header, the
 * account row and the settings row must start its own activity. Logged out, rows other than the
 * first must show a login dialog whose confirm forwards the target class to LoginActivity. An
 * answer badge tracks unread rows in the push history provider. Logout must clear the session, the
 * push alias and the download service, and report to the server. open() must run after any login
 * or session setup in a test, because the fragment is built from that state; click() reads one
 * intent per click from the activity's shadow queue.
 */
package com.obdera.jianshe.phone.personal.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.download.down.DownloadService;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.CareExamActivity;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.course.ui.DownloadManageActivity;
import com.obdera.jianshe.phone.exam.ui.ErrorExamActivity;
import com.obdera.jianshe.phone.exam.ui.StoreExamActivity;
import com.obdera.jianshe.phone.faq.ui.FaqMainActivity;
import com.obdera.jianshe.phone.home.ui.HomeActivity;
import com.obdera.jianshe.phone.jpush.JPushHistoryContentProvider;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.personal.clock.PersonalClockActivity;
import com.obdera.jianshe.phone.personal.ui.AccountActivity;
import com.obdera.jianshe.phone.personal.ui.PersonalActivity;
import com.obdera.jianshe.phone.personal.ui.SettingMainActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
	StubServer server;
	HomeActivity activity;
	PersonalFragment fragment;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
	}

	/**
	 * Clicking the tab switches to the personal fragment; the short idle lets the fragment
	 * transaction and posted work run before the fragment is looked up by its container id.
	 */
	private void open() {
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.tab_mine).performClick();
		TestSupport.sleepIdle(50);
		fragment = (PersonalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mine_container);
	}

	/**
	 * Returns the next queued started intent, or null when the click started nothing, which is how
	 * a row that shows a dialog instead is detected.
	 */
	private Intent click(View row) {
		row.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Inserts one "ask" row with the given state into the push history provider, idles so the
	 * fragment can react, and returns the badge's visibility. Rows accumulate within a test: a
	 * state 1 row leaves it GONE, and adding a state 0 row makes it VISIBLE.
	 */
	private int unreadAnswers(int state) {
		ContentValues v = new ContentValues();
		v.put("type", "ask");
		v.put("state", state);
		activity.getContentResolver().insert(JPushHistoryContentProvider.URI_JPUSH_HISTORY, v);
		TestSupport.sleepIdle(50);
		return fragment.scrollView.findViewById(9532).getVisibility();
	}

	@Test
	public void rowsOpenTheirPagesWhenLoggedIn() {
		TestSupport.login();
		open();
		// Entries follow menu order; index 2 is null because that row starts no activity, and the
		// loop below maps both a null entry and a null intent to null so they compare equal.
		Class<?>[] pages = { CareExamActivity.class, PersonalClockActivity.class, null, DownloadManageActivity.class,
				FaqMainActivity.class, ErrorExamActivity.class, StoreExamActivity.class };
		for (int i = 0; i < pages.length; i++) {
			Intent started = click(fragment.menuLayout.getChildAt(i));
			assertEquals(pages[i] == null ? null : pages[i].getName(),
					started == null ? null : started.getComponent().getClassName());
		}
		// Settings is child 6 of contentLayout, not a menuLayout row.
		assertEquals(SettingMainActivity.class.getName(), click(fragment.contentLayout.getChildAt(6))
				.getComponent().getClassName());
		assertEquals(PersonalActivity.class.getName(), click(fragment.accountLayout).getComponent().getClassName());
		assertEquals("jianshe01", ((TextView) fragment.accountLayout.findViewById(R.id.item_name)).getText());
		assertEquals(AccountActivity.class.getName(), click(fragment.accountRow).getComponent().getClassName());
	}

	@Test
	public void loggedOutRowsAskForLogin() {
		open();
		assertEquals(View.GONE, fragment.logoutLayout.getVisibility());
		assertEquals(View.GONE, fragment.accountRow.getVisibility());
		// Logged out, the account header still starts an activity, tagged with from=personal
		// instead of opening the profile.
		assertEquals("personal", click(fragment.accountLayout).getStringExtra("from"));
		// Row 3 (download management) needs login, so nothing starts and a confirm dialog appears
		// instead.
		assertNull(click(fragment.menuLayout.getChildAt(3)));
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getHolder().titleView.getText());
		Intent login = click(dialog.getHolder().confirmView);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the page to open after login as a serializable Class extra.
		assertEquals(DownloadManageActivity.class, login.getSerializableExtra("CLASS_EXTRA"));
		// 我关注的考试不需登录
		assertEquals(CareExamActivity.class.getName(), click(fragment.menuLayout.getChildAt(0)).getComponent()
				.getClassName());
	}

	@Test
	public void answerBadgeFollowsUnreadAnswers() {
		TestSupport.login();
		open();
		assertEquals(View.GONE, unreadAnswers(1));
		assertEquals(View.VISIBLE, unreadAnswers(0));
		// Opening row 4 (the FAQ page per the array above) must mark answers read, so after an
		// idle the badge is hidden again.
		click(fragment.menuLayout.getChildAt(4));
		TestSupport.sleepIdle(50);
		assertEquals(View.GONE, fragment.scrollView.findViewById(9532).getVisibility());
	}

	@Test
	public void logoutTellsServerAndClearsSession() {
		TestSupport.login();
		// Paid and bought-course flags and a push alias are set first so the assertions below show
		// that logout resets each of them.
		UserSession.setPaidUser(true);
		UserSession.setBoughtCourse(true);
		JPushInterface.setAlias(null, "1001", null);
		open();
		assertEquals(View.VISIBLE, fragment.logoutLayout.getVisibility());
		// Logout asks for confirmation; only the confirm click clears state and starts the login
		// page.
		fragment.logoutLayout.performClick();
		Intent login = click(((ConfirmDialog) ShadowDialog.getLatestDialog()).getHolder().confirmView);
		assertEquals("personal", login.getStringExtra("from"));
		assertFalse(UserSession.isLogin());
		assertEquals("", UserSession.getSid());
		assertFalse(UserSession.isPaidUser() || UserSession.hasBoughtCourse());
		assertEquals("", JPushInterface.getAlias());
		// Logout must also stop the download service, which the application shadow records.
		assertEquals(DownloadService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The logout request goes out asynchronously, so the test idles until exactly one has
		// reached the server before checking the uid and sid it carried.
		TestSupport.idleUntil(() -> server.requests("/member/logout").size() == 1);
		StubServer.Req req = server.requests("/member/logout").get(0);
		assertEquals("1001", req.param("uid"));
		assertEquals("sid-1001", req.param("sid"));
	}
}
