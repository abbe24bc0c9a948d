/*
 * Opens AccountActivity and reads its WebFragment's webView through the shadow's last loaded URL.
 * Online, it must load the account page for user 1001 with that user's sid. Offline, it must hide
 * the web view behind the error layout until a retry succeeds.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.webkit.WebView;

import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.personal.ui.AccountActivity;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login();
	}

	private static WebFragment page(AccountActivity a) {
		// Assumes the web page is the activity's first fragment.
		return (WebFragment) a.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void accountPageLoadsForTheUserAndBackLeaves() {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		String url = shadowOf(page(a).webView).getLastLoadedUrl();
		assertTrue(url.contains("/member/account?") && url.contains("uid=1001") && url.contains("sid=sid-1001"));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineShowsTheErrorAndRetryAsksForNetwork() {
		TestSupport.setOnline(false);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		WebView web = page(a).webView;
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, page(a).getErrLayout().getVisibility());
		// Child 1 is the retry control. Offline it only toasts; online it shows the web view and
		// loads the account page again.
		page(a).getErrLayout().getChildAt(1).performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		TestSupport.setOnline(true);
		page(a).getErrLayout().getChildAt(1).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/member/account"));
	}
}
