/*
 * Exercises HomeActivity end to end under Robolectric against the StubServer: the banner carousel,
 * the paged menu grid, the exam countdown bar, the headline list, the recommended columns, the
 * bottom tiles and the tab bar. Each test calls start(), which builds the activity and waits for
 * the column, major-message and banner requests before any assertion. Navigation is checked by
 * popping intents with next(). ClickGuard keeps its last-click time in a static field that lives
 * across tests, so setUp clears it. Helpers then move the Robolectric clock forward so that
 * guarded clicks get through.
 */
package com.obdera.jianshe.phone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.BannerActivity;
import com.obdera.jianshe.phone.app.ui.CareExamActivity;
import com.obdera.jianshe.phone.app.ui.FamousTeacherListActivity;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.ui.AuditionMainActivity;
import com.obdera.jianshe.phone.course.ui.CourseActivity;
import com.obdera.jianshe.phone.faq.util.ClickGuard;
import com.obdera.jianshe.phone.home.db.HomeRecommendStore;
import com.obdera.jianshe.phone.home.ui.ExamTimeActivity;
import com.obdera.jianshe.phone.home.ui.HomeActivity;
import com.obdera.jianshe.phone.home.ui.InforActivity;
import com.obdera.jianshe.phone.home.ui.SubjectSelectActivity;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.jianshe.phone.single.ui.DayTestMainActivity;
import com.obdera.jianshe.phone.single.ui.EventsActivity;
import com.obdera.jianshe.phone.single.ui.SignInActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private StubServer server;
	private HomeActivity activity;
	private ActivityController<HomeActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// lastClick is static, so a click in an earlier test would otherwise make the first
		// guarded click in this one look too fast and get dropped. Resetting it to 0 through
		// reflection is needed because the field is not reachable from outside ClickGuard.
		Field last = ClickGuard.class.getDeclaredField("lastClick");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/**
	 * Creates and resumes the activity, then blocks until the three startup requests have each
	 * been seen once. Tests that start a second activity in the same test wait on higher counts
	 * for the same paths.
	 */
	private HomeActivity start() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		TestSupport.awaitCalls("/home/column", 1);
		TestSupport.awaitCalls("/home/majorMessage", 1);
		TestSupport.awaitCalls("/home/banner", 1);
		return activity;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so every call reads a newer start, and
	 * it returns null when nothing new was started.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The countdown is the text of the bar's left view, for example a line containing "45天" and
	 * the exam name.
	 */
	private String countdown() {
		return ((TextView) activity.findViewById(R.id.bar_left)).getText().toString();
	}

	/** Clicks the menu entry with this label, past the fast-click guard. */
	private void clickMenu(String label) {
		// Moves the clock past the guard's window first, so that back-to-back menu clicks in one
		// test are all accepted.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_container).findViewById(R.id.viewpager);
		// The menu is a ViewPager whose children are GridViews, one per page. Labels are matched
		// against each adapter item's MenuEntry rather than the view text, so an entry on the
		// second page is found as well.
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (label.equals(((com.obdera.jianshe.phone.app.model.MenuEntry) grid.getAdapter().getItem(i)).getLabel())) {
					grid.performItemClick(null, i, i);
					return;
				}
			}
		}
		// Fails loudly when no page holds the label, instead of silently clicking nothing.
		throw new AssertionError("no menu entry " + label);
	}

	@Test
	public void startShowsEveryPartOfTheHomeScreen() {
		start();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner_container);
		// Three dots in the banner's point group means three real banners.
		assertEquals(3, ((LinearLayout) banner.findViewById(R.id.ll_point_group)).getChildCount());
		ViewPager menu = (ViewPager) activity.findViewById(R.id.menu_container).findViewById(R.id.viewpager);
		// Two menu pages, each with its own dot in the menu's point group.
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.menu_container).findViewById(R.id.ll_point_group))
				.getChildCount());
		assertTrue(countdown().contains("45天") && countdown().contains("2027年一级建造师考试"));
		// Loading the major message stores major id "1" in AppSettings as a side effect.
		assertEquals("1", AppSettings.getInstance().getMajorId());
		assertEquals(4, ((ListView) activity.findViewById(R.id.infor_listview)).getAdapter().getCount());
		// The column request also saves three columns for the current user, read back here through
		// CourseQuery.
		assertEquals(3, CourseQuery.getColumns(UserSession.getUserId()).size());
		assertEquals("建筑书店", ((TextView) activity.findViewById(R.id.book_tv)).getText().toString());
		assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
	}

	@Test
	public void bannersStartOnTheFirstPageAdvanceAndOpenTheirLink() {
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.banner_container).findViewById(R.id.viewpager);
		// Five pages for three banners: the adapter adds a copy at each end, so page 1 is the
		// first real banner.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Just over five seconds of main-looper time is enough for exactly one automatic step,
		// from page 1 to page 2.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(2, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Banners are found by content description, and the matching one is clicked to check
			// that its link reaches BannerActivity.
			if ("二建精讲班".contentEquals(pager.getChildAt(i).getContentDescription())) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent intent = next();
		assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url").endsWith("/home/page/banner2"));
		// after the last banner comes the copy of the first, and a closed screen stops advancing
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		// Another ten seconds moves two more pages, from 2 to 4, and page 4 is the copy of the
		// first banner.
		assertEquals(4, pager.getCurrentItem());
		// After the screen is destroyed the carousel must stop. The page staying at 4 through
		// another ten seconds shows that no further steps were posted.
		controller.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		start();
		clickMenu("热门活动");
		assertEquals(EventsActivity.class.getName(), next().getComponent().getClassName());
		clickMenu("选课中心");
		assertEquals(ChooseMajorActivity.class.getName(), next().getComponent().getClassName());
		clickMenu("试听课程");
		assertEquals(AuditionMainActivity.class.getName(), next().getComponent().getClassName());
		clickMenu("每日一练");
		// The daily-practice entry for a visitor without a bought course goes to CareExamActivity
		// and passes its own label as EXTRA_FLAG.
		Intent care = next();
		assertEquals(CareExamActivity.class.getName(), care.getComponent().getClassName());
		assertEquals("每日一练", care.getStringExtra("EXTRA_FLAG"));
		// a second tap within the guard's window is ignored
		ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_container).findViewById(R.id.viewpager);
		((GridView) pager.getChildAt(0)).performItemClick(null, 3, 3);
		assertNull(next());
	}

	@Test
	public void dailyTestAndCheckInFollowTheUsersState() {
		start();
		// Check-in with no login shows a ConfirmDialog asking the user to log in, instead of
		// opening the sign-in screen.
		clickMenu("打卡签到");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ConfirmDialog.DialogHolder holder = ((ConfirmDialog) dialog).getHolder();
		assertEquals("请先登录", holder.titleView.getText().toString());
		holder.confirmView.performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// LoginActivity receives SignInActivity as CLASS_EXTRA, so a successful login can continue
		// to the screen the user wanted.
		assertEquals(SignInActivity.class, login.getSerializableExtra("CLASS_EXTRA"));

		// Makes the user logged in, with a bought course and one saved subject (id "11") for uid
		// "1001". The menu is then refreshed so that its entries follow the new state.
		TestSupport.login();
		UserSession.setBoughtCourse(true);
		CourseEntry subject = new CourseEntry();
		subject.setId("11");
		subject.setName("建设工程经济");
		CourseQuery.saveSubjects("1001", java.util.Collections.singletonList(subject));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_container).findViewById(R.id.viewpager);
		// refresh() touches views, so it is posted to the UI thread. sleepIdle(50) lets it finish
		// before the grid is inspected.
		activity.runOnUiThread(() -> ((com.obdera.jianshe.phone.home.ui.fragment.HomeMenuFragment) activity
				.getSupportFragmentManager().findFragmentById(R.id.menu_container)).refresh());
		TestSupport.sleepIdle(50);
		assertEquals("每日一练", ((TextView) ((GridView) pager.getChildAt(0)).getAdapter()
				.getView(0, null, pager).findViewById(R.id.itemName)).getText().toString());
		// Refreshing rebuilds the menu without adding extra dots; there are still two pages.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.menu_container).findViewById(R.id.ll_point_group))
				.getChildCount());
		clickMenu("每日一练");
		Intent daily = next();
		assertEquals(DayTestMainActivity.class.getName(), daily.getComponent().getClassName());
		// Starting the daily test screen sends the practice-paper request, and its eduSubjectID
		// comes from the subject saved above.
		Robolectric.buildActivity(DayTestMainActivity.class, daily).setup();
		TestSupport.awaitCalls("/exam/practicePaper", 1);
		assertEquals("11", server.requests("/exam/practicePaper").get(0).param("eduSubjectID"));
		// Now that a user is logged in, check-in opens SignInActivity directly with no dialog.
		clickMenu("打卡签到");
		assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void countdownAndHeadlinesOpenTheirScreensAndSwitchTheMajor() {
		start();
		activity.findViewById(R.id.navigation_bar).performClick();
		Intent time = next();
		assertEquals(ExamTimeActivity.class.getName(), time.getComponent().getClassName());
		// The countdown bar passes the current major id, "1" after startup, to the exam time
		// screen.
		assertEquals("1", time.getStringExtra("majorID"));
		ListView list = (ListView) activity.findViewById(R.id.infor_listview);
		// Opens the guard window before the headline clicks. The three list clicks that follow are
		// not guarded by this window, since each still starts a screen.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		list.performItemClick(null, 0, 0);
		Intent infor = next();
		assertEquals(InforActivity.class.getName(), infor.getComponent().getClassName());
		assertEquals("一级建造师", infor.getStringExtra("name"));
		// Row 2 carries a page link and opens it. Row 3 has none, so a toast is shown instead.
		list.performItemClick(null, 2, 2);
		assertTrue(next().getStringExtra("url").endsWith("/home/page/act1"));
		list.performItemClick(null, 3, 3);
		assertEquals("暂无手机活动详细介绍", ShadowToast.getTextOfLatestToast());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		activity.findViewById(R.id.bar_right_tv).performClick();
		Intent select = next();
		assertEquals(SubjectSelectActivity.class.getName(), select.getComponent().getClassName());
		// Result code 2 carrying position 1 selects the second major. The screen then requests the
		// major message again, and the stored major id becomes "2".
		shadowOf(activity).receiveResult(select, 2, new Intent().putExtra("position", 1));
		TestSupport.awaitCalls("/home/majorMessage", 2);
		assertEquals("2", AppSettings.getInstance().getMajorId());
		// The second major has no published date, so the countdown starts with the
		// not-yet-announced text instead of a day count.
		assertTrue(countdown().startsWith(" 暂未公布 倒计时 2027年二级建造师考试"));
	}

	@Test
	public void failedCountdownCallShowsTheCacheOrTheErrorLayout() {
		// Every major-message request fails with status 500 in this first part.
		server.route("/home/majorMessage", r -> {
			throw new StubServer.Status(500, "");
		});
		start();
		// With no earlier successful load, the failure shows the network error layout and hides
		// the headline area.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.net_error_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.infor_layout).getVisibility());

		// A fresh server from TestSupport answers normally, so this start succeeds and the
		// countdown data is kept.
		server = TestSupport.server();
		start();
		assertTrue(countdown().contains("45天"));
		server.route("/home/majorMessage", r -> {
			throw new StubServer.Status(500, "");
		});
		// A new activity on the failing route still shows the kept countdown and all four
		// headlines. The call count reaches 2 because start() above made the first call on this
		// server.
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.awaitCalls("/home/majorMessage", 2);
		assertTrue(countdown().contains("45天"));
		assertEquals(4, ((ListView) activity.findViewById(R.id.infor_listview)).getAdapter().getCount());
	}

	@Test
	public void columnsAreCreatedOnceAndAResultSelectsOne() {
		start();
		// A second HomeActivity must not add columns again: the recommend store still holds three
		// entries for the user.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(3, HomeRecommendStore.getRecommends(UserSession.getUserId()).size());
		// Result code 1 with position 2 selects a column, and the column request for it is sent
		// with type "3". idleUntil waits for that request; the extra 100 ms lets its response
		// reach the views.
		shadowOf(activity).callOnActivityResult(0, 1, new Intent().putExtra("position", 2));
		TestSupport.idleUntil(() -> server.requests("/home/column").stream().anyMatch(r -> "3".equals(r.param("type"))));
		TestSupport.sleepIdle(100);
		// The column page sits two levels down: the first child of pageLayout, then its second
		// child, whose first TextView is the first article title.
		ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.pageLayout)).getChildAt(0))
				.getChildAt(1);
		assertEquals("资金时间价值怎么计算？", ((TextView) page.getChildAt(0)).getText().toString());
		page.getChildAt(0).performClick();
		assertEquals(WebDetailActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void bottomTilesUseTheHeadMessageOrTheSavedOne() {
		start();
		// The bookstore tile's description comes from the headMessage response.
		assertEquals("考试用书 全场8折", ((TextView) activity.findViewById(R.id.discribie_tv)).getText().toString());
		activity.findViewById(R.id.bookstore_layout).performClick();
		Intent book = next();
		assertEquals(WebDetailActivity.class.getName(), book.getComponent().getClassName());
		assertTrue(book.getStringExtra("url").endsWith("/home/page/bookstore"));
		assertEquals("建筑书店", book.getStringExtra("title"));
		activity.findViewById(R.id.choose_layout).performClick();
		assertEquals(ChooseMajorActivity.class.getName(), next().getComponent().getClassName());
		activity.findViewById(R.id.teacher_layout).performClick();
		assertEquals(FamousTeacherListActivity.class.getName(), next().getComponent().getClassName());

		// Editing the server's home data changes what later headMessage requests return. With
		// openStatus "0", the bookstore tile of the next activity is not clickable.
		server.data("home.json").getAsJsonObject("headMessage").addProperty("openStatus", "0");
		server.data("home.json").getAsJsonObject("headMessage").addProperty("discribie", "暂停营业");
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.awaitCalls("/home/headMessage", 2);
		assertFalse(activity.findViewById(R.id.bookstore_layout).isClickable());
		// When headMessage fails, the tile keeps the description from the last successful
		// response, "暂停营业", instead of going blank.
		server.route("/home/headMessage", r -> StubServer.fail("0", "维护中"));
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.awaitCalls("/home/headMessage", 3);
		assertEquals("暂停营业", ((TextView) activity.findViewById(R.id.discribie_tv)).getText().toString());
	}

	@Test
	public void pullToRefreshReloadsMenuCountdownAndColumns() throws Exception {
		start();
		// SwipeRefreshLayout has no public getter for its listener, so the private mListener is
		// read by reflection and onRefresh is called directly, as a pull gesture would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.swipe_layout))).onRefresh();
		TestSupport.awaitCalls("/home/majorMessage", 2);
		TestSupport.awaitCalls("/home/column", 2);
		// Reloading the menu must replace its dots rather than add to them, so there are still
		// two.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.menu_container).findViewById(R.id.ll_point_group))
				.getChildCount());
	}

	@Test
	public void menuViewMadeAgainKeepsTwoDots() {
		start();
		android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
		android.support.v4.app.Fragment menu = fm.findFragmentById(R.id.menu_container);
		((ViewPager) menu.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
		// Detaching and attaching the fragment destroys and recreates its view. The new view must
		// build two dots again, not four.
		fm.beginTransaction().detach(menu).commitNow();
		fm.beginTransaction().attach(menu).commitNow();
		LinearLayout dots = (LinearLayout) menu.getView().findViewById(R.id.ll_point_group);
		assertEquals(2, dots.getChildCount());
		((ViewPager) menu.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
		// Selecting page 1 on the recreated pager disables dot 0, which shows that the page
		// listener is bound to the new dots and not the old ones.
		assertFalse(dots.getChildAt(0).isEnabled());
	}

	@Test
	public void tabBarOpensClassroomAndMine() {
		start();
		activity.findViewById(R.id.tab_classroom).performClick();
		assertEquals(CourseActivity.class.getName(), next().getComponent().getClassName());
		activity.findViewById(R.id.tab_mine).performClick();
		// The Mine tab swaps containers inside HomeActivity instead of starting a screen:
		// mine_container becomes visible and the swipe layout is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.swipe_layout).getVisibility());
	}
}
