/*
 * Runs the PracticeActivity screens (error book, favourites, daily test, self-help practice) plus
 * the image and paperless pages against the stub server. setUp clears the QuestionRepository
 * singleton so no cached state from an earlier test leaks in. start() waits until the pager has an
 * adapter or the empty text is shown. page() looks up the QuestionFragment by its position,
 * because the pager keeps several fragments alive. find() walks the view tree for the first view
 * of a given class.
 */
package com.obdera.jianshe.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.newexam.data.remote.QuestionRepository;
import com.obdera.jianshe.phone.exam.newexam.data.source.local.QuestionListStore;
import com.obdera.jianshe.phone.exam.newexam.ui.question.QuestionFragment;
import com.obdera.jianshe.phone.exam.newexam.util.ImageZoomAct;
import com.obdera.jianshe.phone.exam.newexam.util.ShowImageActivity;
import com.obdera.jianshe.phone.exam.newexam.view.AnalysisPanel;
import com.obdera.jianshe.phone.exam.newexam.view.OptionPanel;
import com.obdera.jianshe.phone.exam.newexam.view.QuestionContentPanel;
import com.obdera.jianshe.phone.exam.ui.selfhelp.SelfHelpPracticeActivity;
import com.obdera.jianshe.phone.single.ui.DayTestMainActivity;
import com.obdera.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.login();
		UserSession.setSubjectId("11");
		// Setting the static instance to null through reflection makes the next getInstance build
		// a fresh repository.
		Field instance = QuestionRepository.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static <T extends PracticeActivity> T start(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Success sets an adapter, while an empty or failed load shows emptyText. Waiting on
		// either stops start() from hanging.
		TestSupport.idleUntil(() -> pager.getAdapter() != null || a.findViewById(R.id.emptyText).isShown());
		TestSupport.sleepIdle(50);
		return a;
	}

	/** 第position题的页面 */
	private static View page(PracticeActivity a, int position) {
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(position);
		TestSupport.sleepIdle(50);
		// Returns null when no attached fragment has that position, for example one the pager has
		// not created yet.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof QuestionFragment && ((QuestionFragment) f).getPosition() == position) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Depth-first and preorder, checking the root itself first. It returns the first match or
	 * null.
	 */
	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			V found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void errorBookShowsAnalysisAndRemovesAQuestion() {
		ErrorExamActivity a = start(ErrorExamActivity.class, new Intent().putExtra("type", "0").putExtra("subjectId", "11"));
		// The intent carries type "0", but the request is sent with type "2".
		assertEquals("2", server.requests("/exam/subjectQuestions").get(0).param("type"));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		View page = page(a, 0);
		assertEquals("1. 资金时间价值的根本源泉是？", find(page, QuestionContentPanel.class).getText().toString());
		AnalysisPanel analysis = find(page, AnalysisPanel.class);
		assertTrue(analysis.isShown());
		assertEquals("正确答案：A\n您的答案：未作答\n解析：资金在生产经营中的增值是其源泉。", analysis.getText().toString());
		// The error book removes the question on both the server and locally. The stored list
		// under key 5 keeps only 60003, and so does the server's wrong list for user 1001.
		page.findViewById(R.id.tv_delete_error_ques).performClick();
		TestSupport.awaitCalls("/exam/updateError", 1);
		assertEquals("移除错题成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[60003]", QuestionListStore.getQuestionIds("1001", 5).toString());
		assertEquals("[\"60003\"]", server.data("exam.json").getAsJsonObject("wrong").get("1001").toString());
	}

	@Test
	public void blankScoreStillListsAndOneRequestQueueServesTheCalls() {
		// Blanks the score of the first question in part 0 of paper 901. The list must still build
		// both pages.
		server.data("exam.json").getAsJsonObject("papers").getAsJsonObject("901").getAsJsonArray("parts").get(0)
				.getAsJsonObject().getAsJsonArray("questions").get(0).getAsJsonObject().addProperty("score", "");
		// Creating the app's queue before counting puts its cache thread in the baseline.
		BaseApplication.getInstance().getRequestQueue();
		int queues = volleyQueues();
		ErrorExamActivity a = start(ErrorExamActivity.class, new Intent().putExtra("type", "0").putExtra("subjectId", "11"));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		QuestionRepository.getInstance(a).removeErrorQuestion("60003");
		QuestionRepository.getInstance(a).loadAnswerResults(new Handler(), new ExamPaper(901, "901", "经济模拟卷一", "1"), null, 1);
		TestSupport.awaitCalls("/exam/updateError", 1);
		// An unchanged count shows that the repository calls reused the app queue and did not
		// start a new one.
		assertEquals(queues, volleyQueues());
	}

	/** Volley starts one cache thread per request queue. */
	private static int volleyQueues() {
		int n = 0;
		// Counts live CacheDispatcher threads, which Volley runs as Thread subclasses. A queue
		// whose thread has ended is not counted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t instanceof CacheDispatcher ? 1 : 0;
		}
		return n;
	}

	@Test
	public void favouritesFallBackToTheCurrentSubjectAndUnfavourite() {
		// No subject extra is given, so the subject comes from the session (11). The request is
		// sent with type "1".
		StoreExamActivity a = start(StoreExamActivity.class, new Intent());
		assertEquals("1", server.requests("/exam/subjectQuestions").get(0).param("type"));
		assertEquals("1. 偿债备付率的分母是？", find(page(a, 0), QuestionContentPanel.class).getText().toString());
		// On this screen the action button removes the favourite without a confirmation dialog,
		// and the server list for 1001 ends up empty.
		a.findViewById(R.id.actionButton).performClick();
		TestSupport.awaitCalls("/exam/deleteFav", 1);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", server.data("exam.json").getAsJsonObject("fav").get("1001").toString());
	}

	@Test
	public void dailyTestIsAnsweredSubmittedScoredAndRecorded() {
		DayTestMainActivity a = start(DayTestMainActivity.class, new Intent());
		// The daily test loads a practice paper with type "7"; its first option is then clicked to
		// answer question 1.
		assertEquals("7", server.requests("/exam/practicePaper").get(0).param("type"));
		find(page(a, 0), OptionPanel.class).getChildAt(0).performClick();
		// On the daily test, the same action button adds a favourite instead of removing one.
		a.findViewById(R.id.actionButton).performClick();
		TestSupport.awaitCalls("/exam/saveFav", 1);
		assertTrue(ExamService.isFavorite("60001", "1001"));
		a.findViewById(R.id.Button_card).performClick();
		TestSupport.sleepIdle(50);
		assertEquals("1", text(a, R.id.tv_do_count));
		// Two questions with one answered give 1 done and 1 undone on the card.
		assertEquals("1", text(a, R.id.tv_undo_count));
		a.findViewById(R.id.rl_bottom_submit).performClick();
		TestSupport.sleepIdle(50);
		// One right out of two gives a 50.0% right rate. After submitting, the bottom bar is
		// hidden.
		assertEquals("5分", text(a, R.id.scoreTextView));
		assertEquals("50.0%", text(a, R.id.rightRateTextView));
		assertFalse(a.findViewById(R.id.bottomLayout).isShown());
		((ViewGroup) a.findViewById(R.id.answercard_view)).getChildAt(0).performClick();
		AnalysisPanel analysis = find(page(a, 0), AnalysisPanel.class);
		assertTrue(analysis.isShown());
		assertEquals("正确答案：A\n您的答案：A\n解析：向上为流入。", analysis.getText().toString());
		Activity records = Robolectric.buildActivity(ExamRecordActivity.class).setup().get();
		// The record list's first item ends with the summary of the submitted test.
		assertTrue(((ListView) ((ViewGroup) records.findViewById(android.R.id.content)).getChildAt(0)).getAdapter()
				.getItem(0).toString().endsWith("共2题 做1题 对1题 错1题"));
	}

	@Test
	public void emptyListAndFailedLoadShowAMessage() {
		start(ErrorExamActivity.class, new Intent());
		PracticeActivity a = start(SelfHelpPracticeActivity.class, new Intent().putExtra("subjectId", "12"));
		// Self-help practice for subject 12 gets an empty list. It shows its own message and never
		// sets an adapter.
		assertEquals("暂无练习", text(a, R.id.emptyText));
		assertEquals(null, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter());
		assertEquals("8", server.requests("/exam/practicePaper").get(0).param("type"));
		// The error book opened without extras shows a different empty message.
		assertEquals("没有相关题目", text(start(ErrorExamActivity.class, new Intent()), R.id.emptyText));
	}

	@Test
	public void questionImagesAreCachedAndOpenZoomed() {
		DayTestMainActivity a = start(DayTestMainActivity.class, new Intent());
		QuestionContentPanel image = find(page(a, 0), QuestionContentPanel.class);
		// Waiting for the image request ensures the file is on disk before the click hands its
		// path to the zoom screen.
		TestSupport.awaitCalls("/exam/img/1.bmp", 1);
		image.performClick();
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageZoomAct.class.getName(), zoom.getComponent().getClassName());
		assertTrue(new File(zoom.getStringExtra("path")).exists());
		ImageZoomAct z = Robolectric.buildActivity(ImageZoomAct.class, zoom).setup().get();
		// Three presses of the enlarge button bring the PhotoView to scale 7, checked to within
		// 0.01.
		for (int i = 0; i < 3; i++) {
			z.findViewById(R.id.enlarge_image_btn).performClick();
		}
		assertEquals(7f, ((PhotoView) z.findViewById(R.id.show_image)).getScale(), 0.01f);
		find(page(a, 1), QuestionContentPanel.class).performClick();
		Intent table = shadowOf(a).getNextStartedActivity();
		// The second question's content holds an HTML table. Clicking it opens ShowImageActivity
		// with that HTML instead of an image path.
		assertTrue(table.getStringExtra("content").contains("<table>"));
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, table).setup().get();
		show.findViewById(R.id.close_image_btn).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void paperlessExamShowsTheCoursewaresExamPage() {
		com.obdera.jianshe.phone.course.entity.CourseWare cware = new com.obdera.jianshe.phone.course.entity.CourseWare();
		cware.cwareId = "w2";
		cware.name = "1.2 本章讲义";
		ExamWebActivity web = Robolectric.buildActivity(ExamWebActivity.class, new Intent().putExtra("cware", cware))
				.setup().get();
		// The title is the paperless-exam prefix followed by the courseware name. The URL carries
		// the cware id and the session's user id 1001.
		assertEquals("无纸化考试 1.2 本章讲义", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()
				.endsWith("/exam/paperless?cwareID=w2&userID=1001"));
	}
}
