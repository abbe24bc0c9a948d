/*
 * Background loading, timing, grading and submission for ExamActivity, all working on that
 * activity's package-visible fields. ExamLoadThread fills questionIds and questionMap off the main
 * thread and signals ExamTaskHandler, which shows the pager and syncs page state through
 * ExamPageChangeListener. ExamTimerTask counts seconds on timerHandler while the page is resumed.
 * SubmitPaperThread grades the answers, posts them and blocks for the reply, then
 * ExamResultHandler opens the answer card on success.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.exam.adapter.QuestionPagerAdapter;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionResult;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/*
 * ExamActivity的后台线程、计时与消息处理（包内类）
 */

/**
 * 从本地库读出试卷的试题（复习时带上作答结果），再交给主线程显示
 */
class ExamLoadThread extends Thread {
	final ExamActivity activity;

	ExamLoadThread(ExamActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		activity.questionIds = ExamService.getQuestionIds(activity.paper.getPaperViewId());
		activity.questionMap = ExamService.getQuestions(activity.paper.getPaperViewId());
		// cmd 1 is the review path; its per-question results come from the intent rather than the
		// database.
		if (activity.cmd == 1) {
			activity.questionResults = (ArrayList<QuestionResult>) activity.getIntent().getSerializableExtra("questionResults");
		}
		// The message is sent only after all fields are written, so the handler reads a complete
		// set.
		activity.taskHandler.sendEmptyMessage(ExamTaskHandler.LOADED);
	}
}

/**
 * 下载试题后重新读取
 */
class QuestionReloadThread extends ExamLoadThread {
	QuestionReloadThread(ExamActivity activity) {
		super(activity);
	}
}

/**
 * 显示试题和交卷按钮，复习时跳到所选的题；作答后计数为已做/总数
 */
class ExamTaskHandler extends Handler {
	static final int LOADED = 1;
	static final int FAILED = 2;
	final ExamActivity activity;

	ExamTaskHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LOADED) {
			activity.showQuestions();
			// A null adapter after showQuestions stops the remaining setup, which needs pages to
			// exist.
			if (activity.adapter == null) {
				return;
			}
			if (activity.cmd != 1) {
				activity.rightButton.setVisibility(View.VISIBLE);
			} else {
				// indexOf gives -1 for a missing questionId extra or one not in the list, and
				// Math.max turns that into the first page.
				activity.viewPager.setCurrentItem(Math.max(0,
						activity.questionIds.indexOf(activity.getIntent().getStringExtra("questionId"))));
			}
			// A fresh listener is called directly for the current page so that the current index,
			// counter, favorite button and part name match the page shown right after loading.
			new ExamPageChangeListener(activity).onPageSelected(activity.viewPager.getCurrentItem());
		} else if (msg.what == FAILED) {
			activity.hideLoading();
			ToastUtil.show(activity, R.string.exam_no_question);
			activity.finish();
		} else if (msg.what == QuestionPagerAdapter.MSG_ANSWER_CHANGED) {
			// The done count is the sum of both answer maps; for example, 3 choice answers and 1
			// short answer out of 10 questions shows 4/10.
			activity.counterText.setText(activity.optionSelectAnswerMap.size() + activity.shortAnswerMap.size() + "/"
					+ activity.questionIds.size());
		}
	}
}

/**
 * 翻页：当前题、计数、收藏按钮和部分名称
 */
class ExamPageChangeListener implements ViewPager.OnPageChangeListener {
	final ExamActivity activity;

	ExamPageChangeListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
		activity.currentQuestionId = activity.questionIds.get(position);
		activity.updateCounter();
		boolean favorite = ExamService.isFavorite(activity.currentQuestionId, UserSession.getUid());
		activity.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(favorite
				? R.drawable.error_or_store_favorate_collect_selector
				: R.drawable.error_or_store_favorate_uncollect_selector), null, null);
		activity.favoriteButton.setText(favorite ? "取消收藏" : "收藏");
		// questionMap must hold every id in questionIds; a missing entry would throw here.
		activity.partNameTextView.setText(activity.questionMap.get(activity.currentQuestionId).getPartName());
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/**
 * 做题计时（秒），页面在前台时才计
 */
class ExamTimerTask implements Runnable {
	final ExamActivity activity;

	ExamTimerTask(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The task keeps rescheduling while paused; only the increment depends on resumed, so time
		// in the background is not counted.
		if (activity.resumed) {
			activity.useTime++;
		}
		// Rescheduling stops once the activity is finishing, which ends the timer; something must
		// post the task once to start it.
		if (!activity.isFinishing()) {
			activity.timerHandler.postDelayed(this, 1000);
		}
	}
}

class TimerHandler extends Handler {
	TimerHandler(ExamActivity activity) {
		super(activity.getMainLooper());
	}
}

/**
 * 交卷：按正确答案判分，记下错题，再把答案提交到服务器
 */
class SubmitPaperThread extends Thread {
	final ExamActivity activity;
	final Activity host;

	SubmitPaperThread(ExamActivity activity, Activity host) {
		this.activity = activity;
		this.host = host;
	}

	@Override
	public void run() {
		boolean ok = false;
		try {
			ArrayList<QuestionResult> results = new ArrayList<QuestionResult>();
			activity.errorList.clear();
			JSONArray answers = new JSONArray();
			for (String id : activity.questionIds) {
				Question q = activity.questionMap.get(id);
				String answer = activity.shortAnswerMap.get(id);
				// A choice answer, converted to text by toAnswer, takes precedence over a short
				// answer for the same id.
				if (activity.optionSelectAnswerMap.containsKey(id)) {
					answer = QuestionPagerAdapter.toAnswer(q, activity.optionSelectAnswerMap.get(id));
				}
				// 主观题没有标准答案，不判对错
				boolean graded = StringUtil.isNotEmpty(q.getRightAnswer());
				// Comparison is exact after trimming only the user's answer; for example, " A "
				// matches "A" but "a" does not.
				boolean right = graded && answer != null && q.getRightAnswer().equals(answer.trim());
				float score = right ? q.getScore() : 0;
				activity.scoreMap.put(id, score);
				QuestionResult r = new QuestionResult();
				r.setQuestionId(id);
				r.setUserAnswer(answer == null ? "" : answer);
				r.setUserScore(String.valueOf(score));
				// The result code is 1 for right, 0 for a graded question answered wrong or left
				// unanswered, and -1 for ungraded questions.
				r.setAnswerResult(right ? 1 : graded ? 0 : -1);
				results.add(r);
				// Unanswered questions are not added to the error list; only graded, answered and
				// wrong ones are.
				if (graded && answer != null && !right) {
					Map<String, String> error = new HashMap<String, String>();
					error.put("questionID", id);
					error.put("userAnswer", answer);
					error.put("paperViewID", activity.paper.getPaperViewId());
					error.put("siteCourseID", activity.center.getSiteCourseId());
					activity.errorList.add(error);
				}
				answers.put(new JSONObject().put("questionID", id).put("userAnswer", r.getUserAnswer()).put("score", score));
			}
			activity.questionResults = results;
			final Map<String, String> params = new ExamRequestBuilder(activity).params("paperViewID", activity.paper.getPaperViewId(),
					"paperID", String.valueOf(activity.paper.getPaperId()), "siteCourseID", activity.center.getSiteCourseId(),
					"useTime", String.valueOf(activity.useTime), "answers", answers.toString());
			RequestFuture<String> future = RequestFuture.newFuture();
			BaseApplication.getInstance().addRequest(new StringRequest(Request.Method.POST,
					ApiUrls.getUrl("examapi", "EXAM_QZ_SUBMIT_PAPER"), future, future) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			});
			// future.get blocks for up to 20 seconds, which is why this runs on its own thread; a
			// timeout, network error or bad JSON ends in the catch with ok still false.
			JSONObject json = new JSONObject(future.get(20, TimeUnit.SECONDS));
			ok = "1".equals(json.optString("code"));
			// paperScoreID becomes 0 when the reply lacks it.
			activity.paperScoreId = json.optInt("paperScoreID");
		} catch (Exception e) {
			Logger.error("SubmitPaperThread", e.toString());
		}
		// host rides along as msg.obj so the result handler can close it.
		activity.resultHandler.obtainMessage(ok ? 1 : 0, host).sendToTarget();
	}
}

/**
 * 交卷的结果：成功后上传错题，打开成绩卡并关闭做题页
 */
class ExamResultHandler extends Handler {
	final ExamActivity activity;

	ExamResultHandler(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog is dismissed before branching, so the progress dialog also goes away on
		// failure.
		activity.dismissProgressDialog();
		if (msg.what != 1) {
			ToastUtil.show(activity, "交卷失败");
			return;
		}
		// Uses the errorList filled by SubmitPaperThread, so it only runs after a successful
		// submit.
		activity.saveErrorQuestions();
		Intent intent = new Intent(activity, QuestionListActivity.class);
		intent.putExtra("paper", activity.paper);
		intent.putExtra("center", activity.center);
		intent.putStringArrayListExtra("questionIds", activity.questionIds);
		intent.putExtra("questionResults", activity.questionResults);
		intent.putExtra("paperScoreID", activity.paperScoreId);
		intent.putExtra("useTime", activity.useTime);
		intent.putExtra("isFinished", true);
		activity.startActivity(intent);
		// host differs from the activity when the submit was started from the answer card, and
		// that card is closed as well.
		if (msg.obj != activity) {
			((Activity) msg.obj).finish();
		}
		activity.finish();
	}
}
