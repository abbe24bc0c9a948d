/*
 * Drives ExamActivity against a stub server on paper 901, whose four questions have ids 50001 to
 * 50004; the last one is a short answer. setUp logs in with subject 11 and a bought course, and
 * open() waits until the questions are shown or the activity gives up. The helpers click, then let
 * the main looper run for 50 ms so posted work lands before the asserts. The cmd extra selects the
 * mode: 0 takes the paper, 2 reopens it from the local store, and 1 is what the result screen
 * sends for review.
 */
package com.obdera.jianshe.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.ExamCenter;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.faq.ui.FaqTopicActivity;
import com.obdera.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {
	private StubServer server;

	@Before
	public void setUp() {
		// Gives each test a fresh stub server whose requests() and data() reflect only that test.
		server = TestSupport.server();
		TestSupport.login();
		UserSession.setSubjectId("11");
		UserSession.setBoughtCourse(true);
		// ActivityStack is a static list, so activities from an earlier test would stay in it
		// across tests in the same JVM.
		com.obdera.jianshe.phone.exam.task.ActivityStack.activities.clear();
	}

	/**
	 * Every call builds the same paper and center, so a later open can find what an earlier open
	 * stored.
	 */
	private static Intent paperIntent(int cmd) {
		return new Intent().putExtra("paper", new ExamPaper(901, "901", "经济模拟卷一", "1"))
				.putExtra("center", new ExamCenter("1", "经济模拟考场", "1101")).putExtra("cmd", cmd);
	}

	static ExamActivity open(Intent intent) {
		ExamActivity a = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
		// Loading ends either with the adapter set or with the activity finishing. Waiting for
		// only one of them would hang on the failure tests.
		TestSupport.idleUntil(() -> a.adapter != null || a.isFinishing());
		TestSupport.sleepIdle(50);
		return a;
	}

	/** 等服务器收到count次path的请求（TestSupport.awaitCalls每次轮询都会重置服务器） */

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.sleepIdle(50);
	}

	/**
	 * Acts on the most recent dialog, so it must run after the click that shows that dialog.
	 */
	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		TestSupport.sleepIdle(50);
	}

	/** 翻到第index题，返回它的页面 */
	private static View page(ExamActivity a, int index) {
		// getCurrentView depends on the pager having settled on the new item, hence the idle
		// before reading it.
		a.viewPager.setCurrentItem(index);
		TestSupport.sleepIdle(50);
		return a.adapter.getCurrentView();
	}

	private static void choose(View page, int option) {
		ListView list = (ListView) page.findViewById(R.id.question_opions_list);
		// The option index is passed as both position and id; the clicked view is null.
		list.performItemClick(null, option, option);
	}

	@Test
	public void takePaperLoadsSignedQuestionsOnceThenFromStore() {
		ExamActivity a = open(paperIntent(0));
		StubServer.Req req = server.requests("/exam/paperQuestions").get(0);
		assertEquals("901", req.param("paperViewID"));
		// Only the length of the signed key is checked, not its value.
		assertEquals(32, req.param("pkey").length());
		assertEquals("经济模拟卷一", ((TextView) a.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals("1/4", a.counterText.getText().toString());
		assertEquals(View.VISIBLE, a.rightButton.getVisibility());
		choose(page(a, 0), 0);
		// Clicking option 2 and then option 0 on the third question adds both rather than
		// replacing one. The list comes out as [0, 2], in ascending order and not in click order.
		choose(page(a, 2), 2);
		choose(page(a, 2), 0);
		assertEquals("[0, 2]", a.optionSelectAnswerMap.get("50003").toString());
		EditText shortAnswer = (EditText) page(a, 3).findViewById(R.id.shortAnswer);
		shortAnswer.setText("以净收益回收投资的时间");
		TestSupport.sleepIdle(50);
		assertEquals("以净收益回收投资的时间", a.shortAnswerMap.get("50004"));
		assertEquals("3/4", a.counterText.getText().toString());
		// Text that is only whitespace removes the stored answer instead of storing blanks.
		shortAnswer.setText("  ");
		assertFalse(a.shortAnswerMap.containsKey("50004"));
		assertEquals("简答题", ((TextView) a.findViewById(R.id.recordPaperPartNameTextView)).getText().toString());
		a.finish();
		// Reopening with cmd 2 after finish rebuilds all four questions from the store. The
		// request count staying at 1 proves the server was not asked again.
		ExamActivity again = open(paperIntent(2));
		assertEquals(4, again.adapter.getCount());
		assertEquals(1, server.requests("/exam/paperQuestions").size());
	}

	@Test
	public void unknownPaperOrOfflineClosesWithToast() {
		// Paper 999 has no questions on the stub, so the activity finishes with a toast instead of
		// showing an empty pager.
		Intent intent = paperIntent(0).putExtra("paper", new ExamPaper(999, "999", "无", "1"));
		assertTrue(open(intent).isFinishing());
		assertEquals("该试卷暂无试题", ShadowToast.getTextOfLatestToast());
		// Offline, the same valid paper is refused before any loading, with the network toast.
		TestSupport.setOnline(false);
		assertTrue(open(paperIntent(0)).isFinishing());
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answerCardJumpsBackToTheChosenQuestion() {
		ExamActivity a = open(paperIntent(0));
		choose(page(a, 0), 1);
		click(a, R.id.Button_card);
		Intent card = shadowOf(a).getNextStartedActivity();
		// Only 50001 was answered, so the card gets exactly that id, which gives 1 done and 3
		// undone.
		assertEquals(Collections.singletonList("50001"), card.getStringArrayListExtra("doneQuestionIds"));
		QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, card).setup().get();
		assertEquals("1", ((TextView) list.findViewById(R.id.tv_do_count)).getText().toString());
		assertEquals("3", ((TextView) list.findViewById(R.id.tv_undo_count)).getText().toString());
		((android.view.ViewGroup) list.findViewById(R.id.answercard_view)).getChildAt(2).performClick();
		assertTrue(list.isFinishing());
		// Robolectric does not pass results between separately built activities, so the card's
		// result intent is fed back by hand. Tapping card cell 2 moves the pager to index 2, which
		// is question 50003.
		shadowOf(a).receiveResult(card, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(2, a.viewPager.getCurrentItem());
		assertEquals("50003", a.currentQuestionId);
	}

	@Test
	public void showAnswerTogglesAndCanBeHidden() {
		ExamActivity a = open(paperIntent(0));
		// The answer view belongs to the first page and starts hidden; the button toggles it on
		// and off.
		View answer = a.adapter.getCurrentView().findViewById(R.id.answerLayout);
		click(a, R.id.showAnswerButton);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals("正确答案：A", ((TextView) answer).getText().toString());
		click(a, R.id.showAnswerButton);
		assertEquals(View.GONE, answer.getVisibility());
		// The hidden-answer setting is only checked on a newly opened activity, where the button
		// is gone.
		UserSession.setAnswerHidden(true);
		assertEquals(View.GONE, open(paperIntent(0)).findViewById(R.id.showAnswerButton).getVisibility());
	}

	@Test
	public void favoriteIsSavedAndDeletedOnServerAndInStore() {
		ExamActivity a = open(paperIntent(0));
		TextView fav = (TextView) a.findViewById(R.id.Button_favorite);
		// Each click asks for confirmation first. The server call only happens after the positive
		// button, and awaitCalls waits for that call.
		fav.performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		TestSupport.awaitCalls("/exam/saveFav", 1);
		assertEquals("取消收藏", fav.getText().toString());
		assertTrue(ExamService.isFavorite("50001", "1001"));
		// The favourite is checked in three places: the button label, the local ExamService store
		// for user 1001, and the server's fav data.
		assertTrue(server.data("exam.json").getAsJsonObject("fav").toString().contains("50001"));
		fav.performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		TestSupport.awaitCalls("/exam/deleteFav", 1);
		assertEquals("收藏", fav.getText().toString());
		assertFalse(ExamService.isFavorite("50001", "1001"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoriteOfflineOrWithoutPurchase() {
		ExamActivity a = open(paperIntent(0));
		// Offline, the favourite is still stored locally and a toast says it will sync later.
		TestSupport.setOnline(false);
		click(a, R.id.Button_favorite);
		assertEquals("已在本地收藏，联网后才能同步", ShadowToast.getTextOfLatestToast());
		assertTrue(ExamService.isFavorite("50001", "1001"));
		TestSupport.setOnline(true);
		// Logged in without a purchase gives a toast. Logged out gives a dialog instead.
		UserSession.setBoughtCourse(false);
		click(a, R.id.Button_favorite);
		assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
		UserSession.setLogin(false);
		click(a, R.id.Button_favorite);
		assertEquals("购买课程后才能使用答疑、下载和收藏功能",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void askOpensFaqOnlyPastThePurchaseChecks() {
		ExamActivity a = open(paperIntent(0));
		click(a, R.id.Button_ask);
		Intent faq = shadowOf(a).getNextStartedActivity();
		assertEquals(FaqTopicActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals("50001", faq.getStringExtra("QNo"));
		// The FAQ title joins the center name and the paper name with a single space.
		assertEquals("经济模拟考场 经济模拟卷一", faq.getStringExtra("QNoPaperName"));
		UserSession.setBoughtCourse(false);
		click(a, R.id.Button_ask);
		assertEquals("购买课程", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// When the purchase dialog blocks the request, no activity may be started.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		CourseEntry subject = new CourseEntry();
		subject.setId("11");
		// Saving subject 11 for user 1001 makes the ask button work again even though the session
		// still says the course is not bought.
		CourseQuery.saveSubjects("1001", Collections.singletonList(subject));
		click(a, R.id.Button_ask);
		assertEquals("50001", shadowOf(a).getNextStartedActivity().getStringExtra("QNo"));
	}

	@Test
	public void submitGradesSendsErrorsAndShowsResultForReview() {
		ExamActivity a = open(paperIntent(0));
		click(a, R.id.rightButton);
		// With nothing answered, submitting is refused by a toast before any confirmation dialog
		// appears.
		assertEquals("您还没有做题，不能交卷", ShadowToast.getTextOfLatestToast());
		choose(page(a, 0), 0);
		// Question 1 is answered with option 0 (A) and question 2 with option 1 (B). The submitted
		// answers carry "B", and only 50002 is sent as an error.
		choose(page(a, 1), 1);
		click(a, R.id.rightButton);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// saveErrors is the last call of the submit flow, so waiting for it means submitPaper has
		// also been sent.
		TestSupport.awaitCalls("/exam/saveErrors", 1);
		assertTrue(server.requests("/exam/submitPaper").get(0).param("answers").contains("\"userAnswer\":\"B\""));
		assertTrue(server.requests("/exam/saveErrors").get(0).param("errors").contains("50002"));
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getNextStartedActivity();
		assertTrue(result.getBooleanExtra("isFinished", false));
		QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, result).setup().get();
		// The result screen shows 2.0 points and 2 wrong for this pair of answers.
		assertEquals("2.0分", ((TextView) list.findViewById(R.id.scoreTextView)).getText().toString());
		assertEquals("2", ((TextView) list.findViewById(R.id.wrongTextView)).getText().toString());
		((android.view.ViewGroup) list.findViewById(R.id.answercard_view)).getChildAt(1).performClick();
		Intent review = shadowOf(list).getNextStartedActivity();
		assertEquals(1, review.getIntExtra("cmd", 0));
		ExamActivity r = open(review);
		assertEquals(1, r.viewPager.getCurrentItem());
		TextView answer = (TextView) r.adapter.getCurrentView().findViewById(R.id.answerLayout);
		assertEquals("正确答案：A\n您的答案：B（错误）", answer.getText().toString());
		assertEquals(View.VISIBLE, answer.getVisibility());
		// The short-answer question has no stored correct answer and was not answered, so both
		// lines are left empty.
		assertEquals("正确答案：\n您的答案：", ((TextView) page(r, 3).findViewById(R.id.answerLayout)).getText().toString());
	}

	@Test
	public void pauseSavesProgressAndNextStartRestoresIt() {
		ExamActivity a = open(paperIntent(0));
		choose(page(a, 0), 2);
		page(a, 2);
		// The back key brings up a dialog. Its negative button saves the selection and page index
		// and closes the activity.
		a.onBackPressed();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		ExamActivity b = open(paperIntent(0));
		// A plain open with cmd 0 restores both the saved selection and the page index 2.
		assertEquals("[2]", b.optionSelectAnswerMap.get("50001").toString());
		assertEquals(2, b.viewPager.getCurrentItem());
		b.onBackPressed();
		// The positive button on the back dialog keeps the activity open.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(b.isFinishing());
	}

	@Test
	public void calculator() {
		ExamActivity a = open(paperIntent(0));
		click(a, R.id.Button_calc);
		Intent intent = shadowOf(a).getNextStartedActivity();
		CalcActivity calc = Robolectric.buildActivity(CalcActivity.class, intent).setup().get();
		// The keypad is the second child of the display's parent. The loop indices are child
		// positions in that keypad, and the asserts check what the display reads after each
		// sequence.
		android.view.ViewGroup keys = (android.view.ViewGroup) ((android.view.ViewGroup) calc
				.findViewById(android.R.id.text1).getParent()).getChildAt(1);
		for (int key : new int[] { 8, 9, 15, 10, 7, 9, 14 }) {
			keys.getChildAt(key).performClick();
		}
		assertEquals("30", ((TextView) calc.findViewById(android.R.id.text1)).getText().toString());
		for (int key : new int[] { 0, 3, 12, 14, 15, 8, 13, 5, 13, 5, 14 }) {
			keys.getChildAt(key).performClick();
		}
		assertEquals("1.55", ((TextView) calc.findViewById(android.R.id.text1)).getText().toString());
	}
}
