/*
 * Tests the rows of SettingsFragment inside SettingMainActivity. Selected by index, the rows start
 * a page, a store link, cache clearing, a share board and a version check. Destroying the screen
 * starts a location upload service. setUp builds the activity online and keeps its controller so a
 * test can drive later lifecycle steps. menu is the fragment's row container, and click() returns
 * the intent a row queued, or null. Row indices 0 to 7 follow layout order, so inserting a row
 * shifts every test.
 */
package com.obdera.jianshe.phone.personal.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.service.UpdateUserLocationService;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.personal.ui.AboutActivity;
import com.obdera.jianshe.phone.personal.ui.FeedbackWebActivity;
import com.obdera.jianshe.phone.personal.ui.NetWorkActivity;
import com.obdera.jianshe.phone.personal.ui.SettingMainActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	StubServer server;
	ActivityController<SettingMainActivity> controller;
	SettingMainActivity activity;
	LinearLayout menu;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
		controller = Robolectric.buildActivity(SettingMainActivity.class).setup();
		activity = controller.get();
		menu = ((SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0)).menuLayout;
	}

	private Intent click(int row) {
		menu.getChildAt(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirPages() {
		// Row 0 is checked only by its setting=about extra, not by target component.
		assertEquals("about", click(0).getStringExtra("setting"));
		assertEquals(AboutActivity.class.getName(), click(1).getComponent().getClassName());
		// The store link is built from the application package id, so it follows a package rename.
		assertEquals("market://details?id=com.obdera.jianshe.phone", click(2).getDataString());
		assertEquals(FeedbackWebActivity.class.getName(), click(3).getComponent().getClassName());
		Intent network = click(5);
		assertEquals(NetWorkActivity.class.getName(), network.getComponent().getClassName());
		// The network check page runs for real; its status text is the second child of its root
		// layout, and the check finishes in the background, hence the wait for the server status
		// suffix.
		NetWorkActivity check = Robolectric.buildActivity(NetWorkActivity.class, network).setup().get();
		TextView state = (TextView) ((ViewGroup) ((ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		TestSupport.idleUntil(() -> state.getText().toString().endsWith("服务器：连接正常"));
		// Offline, the network row starts nothing and only toasts a prompt to connect.
		TestSupport.setOnline(false);
		assertNull(click(5));
		assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheDeletesCachedFiles() throws Exception {
		// A file under the cache's img folder must be gone right after row 4 is clicked, since
		// nothing idles before the check, so the deletion is expected to be synchronous.
		File dir = new File(activity.getCacheDir(), "img");
		dir.mkdirs();
		File f = new File(dir, "a.jpg");
		f.createNewFile();
		click(4);
		assertFalse(f.exists());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareBoardSharesToChosenPlatform() {
		click(6);
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The share board's grid is the second child of the dialog's content root; item 1 is built
		// through the adapter so performItemClick gets a real view, and the toast must name the QQ
		// friends platform.
		GridView grid = (GridView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		View item = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(item, 1, 0);
		assertEquals("已分享到QQ好友", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckAsksServerWhenOnlineAndLoggedIn() {
		// Offline the version row only toasts; online and logged in it reads personal.json from
		// the stub, whose version V1.1 leads to an update dialog whose confirm opens the apk URL.
		TestSupport.setOnline(false);
		click(7);
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		TestSupport.setOnline(true);
		TestSupport.login();
		click(7);
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本V1.1，是否更新？", dialog.getHolder().titleView.getText());
		dialog.getHolder().confirmView.performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/personal/app.apk"));
		// Setting the stub's version to 1.0 makes the same check end in the up-to-date toast
		// instead of a dialog.
		server.data("personal.json").addProperty("version", "1.0");
		click(7);
		TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closingSettingsUploadsLocation() throws Exception {
		TestSupport.login();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// Destroying the activity is what starts UpdateUserLocationService; Robolectric only
		// records started services, so the test then runs that service by hand.
		controller.pause().stop().destroy();
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(UpdateUserLocationService.class.getName(), service.getComponent().getClassName());
		// The service gets flags 0 and start id 1 from startCommand.
		Robolectric.buildService(UpdateUserLocationService.class, service).create().startCommand(0, 1);
		TestSupport.idleUntil(() -> server.requests("/personal/location").size() == 1);
		assertEquals("1001", server.requests("/personal/location").get(0).param("uid"));
		// The location parameter is latitude then longitude joined by a comma, taken from the
		// network provider's last known fix set above.
		assertEquals("39.9,116.4", server.requests("/personal/location").get(0).param("location"));
		// 读取位置需要定位权限
		assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
	}
}
