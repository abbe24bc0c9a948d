/*
 * Drives the FAQ screens under Robolectric against the StubServer from TestSupport, with a user
 * logged in before each test. One test opens the topic detail screen for a known and then an
 * unknown topic id, reading the rendered text and the failure toast. The other loads a reply
 * notice through FaqDialog and follows its positive button to the FAQ main screen.
 */
package com.obdera.jianshe.phone.faq.ui;

import static com.obdera.jianshe.phone.app.ui.fragment.FaqFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.ui.widget.FaqDialog;
import com.obdera.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqInfoActivityTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.login();
	}

	/**
	 * Builds FaqInfoActivity through setup() with a FaqTopic under the "faqEntity" extra. Only the
	 * topic id varies between calls, so the server's answer for that id decides what the screen
	 * shows.
	 */
	private Activity open(String topicId) {
		return Robolectric.buildActivity(FaqInfoActivity.class, new Intent().putExtra("faqEntity",
				new FaqTopic(topicId, "资金时间价值怎么理解？", "", "", ""))).setup().get();
	}

	@Test
	public void showsQuestionAndReply() {
		Activity a = open("101");
		// The expected call count grows within a test, so the second open below waits for 2 rather
		// than 1.
		TestSupport.awaitCalls("/faq/topicDetail", 1);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("资金时间价值怎么理解？|问：等额支付系列终值公式如何推导？"));
		assertTrue(shown.contains("答：把每期支付看作一次整付"));

		// Topic "999" gets no usable detail from the server, so the screen shows the data-failure
		// toast instead of a question and reply.
		open("999");
		TestSupport.awaitCalls("/faq/topicDetail", 2);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyNoticeOpensMyFaq() {
		Activity a = Robolectric.buildActivity(FaqMainActivity.class).setup().get();
		new FaqDialog(a).load("1001");
		TestSupport.awaitCalls("/faq/notice", 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您有1个问题老师已回复", shadowOf(dialog).getMessage());
		// Pressing the positive button should start FaqMainActivity. sleepIdle lets the click's
		// work run before the next started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.sleepIdle(0);
		assertEquals(FaqMainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
