/*
 * Drives the feedback screen in FeedbackWebActivity against a stub server. Online, it must load
 * the user's feedback list in a web view. Its submit button must open a FeedbackActivity form,
 * which rejects empty content, posts non-empty content with the user id and then finishes.
 * Offline, the fragment's root must hold only the error view, until retry is pressed with the
 * network back on. Content and submit button then replace that view and a page is loaded. setUp
 * creates the stub server and logs in before each test, so every request is expected to carry uid
 * 1001.
 */
package com.obdera.jianshe.phone.personal.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.personal.ui.FeedbackActivity;
import com.obdera.jianshe.phone.personal.ui.FeedbackWebActivity;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
	StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.login();
	}

	/**
	 * The fragment is taken as the first entry in the activity's fragment manager, so this relies
	 * on FeedbackWebActivity having added FeedbackFragment before any other fragment by the end of
	 * setup().
	 */
	private FeedbackFragment open() {
		FeedbackWebActivity activity = Robolectric.buildActivity(FeedbackWebActivity.class).setup().get();
		return (FeedbackFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void onlineShowsPageAndNewFeedbackIsPosted() {
		TestSupport.setOnline(true);
		FeedbackFragment f = open();
		// The expected URL is the stub server's base plus the list path and the logged-in uid, so
		// a change of host or parameter name fails here first.
		assertEquals(server.base() + "/personal/feedback/list?uid=1001", shadowOf(f.webView).getLastLoadedUrl());
		f.submitButton.performClick();
		Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		// Form views are found by position: root is the content view's first child, the header is
		// root's child 0 with the submit control at its index 2, and the text field is root's
		// child 1; reordering the layout breaks these lookups.
		ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		View submit = ((ViewGroup) root.getChildAt(0)).getChildAt(2);
		// With the field still empty, the click must only toast a prompt.
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) root.getChildAt(1)).setText("希望增加夜间模式");
		submit.performClick();
		// Submission answers asynchronously; waiting until the form finishes ensures the response
		// was handled before the toast and the recorded request are checked.
		TestSupport.idleUntil(form::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		StubServer.Req req = server.requests("/personal/feedback/add").get(0);
		assertEquals("1001", req.param("uid"));
		assertEquals("希望增加夜间模式", req.param("content"));
	}

	@Test
	public void offlineShowsErrorViewUntilRetryOnline() {
		TestSupport.setOnline(false);
		FeedbackFragment f = open();
		assertEquals(1, f.rootLayout.getChildCount());
		assertSame(f.errorView.getView(), f.rootLayout.getChildAt(0));
		// The network is still off, so retry must leave the error view as the only child.
		f.errorView.getRetryButton().performClick();
		assertEquals(1, f.rootLayout.getChildCount());
		TestSupport.setOnline(true);
		f.errorView.getRetryButton().performClick();
		assertSame(f.contentLayout, f.rootLayout.getChildAt(0));
		assertSame(f.submitButton, f.rootLayout.getChildAt(1));
		assertNotNull(shadowOf(f.webView).getLastLoadedUrl());
	}
}
