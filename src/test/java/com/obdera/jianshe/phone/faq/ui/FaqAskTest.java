/*
 * Covers asking questions in a course board and about an exam question, including the answer-time
 * estimate and failed submits. submit() fills the EditTexts in on-screen order, presses the submit
 * button and runs the started SubmitService synchronously. It then returns the latest toast.
 * savedQuestions() counts faq_question rows with status '1' to show whether a question was kept
 * locally. views and texts are shared helpers from FaqFragmentTest.
 */
package com.obdera.jianshe.phone.faq.ui;

import static com.obdera.jianshe.phone.app.ui.fragment.FaqFragmentTest.texts;
import static com.obdera.jianshe.phone.app.ui.fragment.FaqFragmentTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonPrimitive;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.db.FaqDatabase;
import com.obdera.jianshe.phone.faq.task.SubmitService;
import com.obdera.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqAskTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.login();
		// The course id is the board the question goes to, and it is sent as the boardID header.
		UserSession.setCourseId("1101");
	}

	private Activity askInCourse() {
		return Robolectric.buildActivity(FaqCourseActivity.class,
				new Intent().putExtra("isFromCenter", true).putExtra("subjectId", "11")).setup().get();
	}

	/**
	 * Matches by prefix because a label gains a count suffix once an image is added, as in
	 * 添加图片(1). Returns null if no button matches.
	 */
	private static Button button(Activity a, String text) {
		for (Button b : views(a.getWindow().getDecorView(), Button.class)) {
			if (b.getText().toString().startsWith(text)) {
				return b;
			}
		}
		return null;
	}

	private static void pickImage(Activity a) throws Exception {
		// Writes a small file and returns its file URI as the picker's result to the activity.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("jpeg-data".getBytes());
		out.close();
		button(a, "添加图片").performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
	}

	/** 填表提交，由SubmitService处理，返回广播后的提示 */
	private static String submit(Activity a, String... fields) {
		for (int i = 0; i < fields.length; i++) {
			// Fields fill the EditTexts in view order. Fewer fields than edits leave the rest
			// untouched.
			views(a.getWindow().getDecorView(), EditText.class).get(i).setText(fields[i]);
		}
		button(a, "提交").performClick();
		// The service is not started automatically here. It is built from the intent the activity
		// sent and handled on this thread.
		Robolectric.buildIntentService(SubmitService.class, shadowOf(a).getNextStartedService()).create()
				.handleIntent();
		TestSupport.sleepIdle(100);
		return ShadowToast.getTextOfLatestToast();
	}

	private static int savedQuestions() {
		new FaqDatabase().getCacheKey("");
		Cursor c = DatabaseManager.getInstance().rawQuery("SELECT status FROM faq_question WHERE status = '1'", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void askInCourseWithImageListsOnBoard() throws Exception {
		Activity a = askInCourse();
		pickImage(a);
		assertEquals("添加图片(1)", button(a, "添加图片").getText().toString());
		assertEquals("提交成功", submit(a, "折现率怎么取", "请老师讲解一下"));
		assertTrue(a.isFinishing());
		assertEquals(1, server.requests("/faq/upload").size());
		StubServer.Req req = server.requests("/faq/submit").get(0);
		assertEquals("折现率怎么取", req.param("title"));
		// The uploaded image is added to the body as an img tag pointing at the stub server.
		assertTrue(req.param("content").startsWith("请老师讲解一下<img src=\"http://127.0.0.1:"));
		assertEquals(1, savedQuestions());

		Activity board = Robolectric.buildActivity(FaqUserCourseActivity.class).setup().get();
		TestSupport.awaitCalls("/faq/topicList", 1);
		// The new board screen loads the topic list, and the submitted title appears in it.
		assertTrue(texts(board.getWindow().getDecorView()).contains("答疑板|折现率怎么取|"));
	}

	@Test
	public void askAboutExamQuestion() {
		Activity a = Robolectric.buildActivity(FaqTopicActivity.class, new Intent().putExtra("siteCourseID", "1101")
				.putExtra("QNo", "q3").putExtra("QNoName", "第3题").putExtra("QNoPaperName", "模拟卷一")
				.putExtra("type", 1)).setup().get();
		assertTrue(texts(a.getWindow().getDecorView()).contains("模拟卷一\n第3题"));
		assertEquals("提交成功", submit(a, "为什么选B"));
		StubServer.Req req = server.requests("/faq/paperSubmit").get(0);
		assertEquals("q3", req.param("sourceID"));
		assertEquals("为什么选B", req.param("content"));
		assertEquals(1, savedQuestions());
	}

	@Test
	public void answerTimeAfterTokenRefreshOrDefault() {
		Activity a = askInCourse();
		// Two answerTime calls with one token request: the estimate is shown only after the token
		// refresh. The second call carries the board id 1101 as a header.
		TestSupport.awaitCalls("/faq/answerTime", 2);
		assertEquals(1, server.requests("/faq/token").size());
		assertEquals("1101", server.requests("/faq/answerTime").get(1).header("boardID"));
		assertTrue(texts(a.getWindow().getDecorView()).contains("预计12小时内回复"));

		// 没有这个答疑板：服务器答code 0
		UserSession.setCourseId("1999");
		Activity c = askInCourse();
		TestSupport.awaitCalls("/faq/answerTime", 3);
		assertTrue(texts(c.getWindow().getDecorView()).contains("预计24小时内回复"));

		// With the boards data replaced by a bare 0, the screen also falls back to the 24-hour
		// text.
		server.data("faq.json").add("boards", new JsonPrimitive(0));
		Activity b = askInCourse();
		TestSupport.awaitCalls("/faq/answerTime", 4);
		assertTrue(texts(b.getWindow().getDecorView()).contains("预计24小时内回复"));
	}

	@Test
	public void freeQuestionsUsedUp() {
		// On board 1102 the free-question quota is used up. The activity stays open and nothing is
		// saved.
		UserSession.setCourseId("1102");
		Activity a = askInCourse();
		assertEquals("您的3次免费提问已用完，购买课程后可继续提问", submit(a, "第4个问题", "还能问吗"));
		assertFalse(a.isFinishing());
		assertEquals(0, savedQuestions());
	}

	@Test
	public void failedSubmits() {
		// An unknown uid makes the submit fail. It is reset to 1001 so the next activity runs as
		// the normal user.
		UserSession.setUid("9999");
		assertEquals("提交失败", submit(askInCourse(), "标题", "未知用户"));
		UserSession.setUid("1001");

		Activity b = askInCourse();
		// The topics data is replaced only after the activity has loaded, so just the submit meets
		// the failure and gets the network toast.
		server.data("faq.json").add("topics", new JsonPrimitive(0));
		assertEquals("网络异常，请检查网络", submit(b, "标题", "服务器出错"));
		assertFalse(b.isFinishing());
		assertEquals(0, savedQuestions());
	}
}
