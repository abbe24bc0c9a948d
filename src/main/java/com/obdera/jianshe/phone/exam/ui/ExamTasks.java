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
	final ExamActivity a;

	ExamLoadThread(ExamActivity a) {
		this.a = a;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		a.questionIds = ExamService.getQuestionIds(a.paper.getPaperViewId());
		a.questionMap = ExamService.getQuestions(a.paper.getPaperViewId());
		if (a.cmd == 1) {
			a.questionResults = (ArrayList<QuestionResult>) a.getIntent().getSerializableExtra("questionResults");
		}
		a.taskHandler.sendEmptyMessage(ExamTaskHandler.LOADED);
	}
}

/**
 * 下载试题后重新读取
 */
class QuestionReloadThread extends ExamLoadThread {
	QuestionReloadThread(ExamActivity a) {
		super(a);
	}
}

/**
 * 显示试题和交卷按钮，复习时跳到所选的题；作答后计数为已做/总数
 */
class ExamTaskHandler extends Handler {
	static final int LOADED = 1;
	static final int FAILED = 2;
	final ExamActivity a;

	ExamTaskHandler(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LOADED) {
			a.showQuestions();
			if (a.adapter == null) {
				return;
			}
			if (a.cmd != 1) {
				a.rightButton.setVisibility(View.VISIBLE);
			} else {
				a.viewPager.setCurrentItem(Math.max(0, a.questionIds.indexOf(a.getIntent().getStringExtra("questionId"))));
			}
			new ExamPageChangeListener(a).onPageSelected(a.viewPager.getCurrentItem());
		} else if (msg.what == FAILED) {
			a.hideLoading();
			ToastUtil.show(a, R.string.exam_no_question);
			a.finish();
		} else if (msg.what == QuestionPagerAdapter.MSG_ANSWER_CHANGED) {
			a.counterText.setText(a.optionSelectAnswerMap.size() + a.shortAnswerMap.size() + "/" + a.questionIds.size());
		}
	}
}

/**
 * 翻页：当前题、计数、收藏按钮和部分名称
 */
class ExamPageChangeListener implements ViewPager.OnPageChangeListener {
	final ExamActivity a;

	ExamPageChangeListener(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void onPageSelected(int position) {
		a.currentIndex = position;
		a.currentQuestionId = a.questionIds.get(position);
		a.updateCounter();
		boolean favorite = ExamService.isFavorite(a.currentQuestionId, UserSession.getUid());
		a.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, a.getResources().getDrawable(favorite
				? R.drawable.error_or_store_favorate_collect_selector
				: R.drawable.error_or_store_favorate_uncollect_selector), null, null);
		a.favoriteButton.setText(favorite ? "取消收藏" : "收藏");
		a.partNameTextView.setText(a.questionMap.get(a.currentQuestionId).getPartName());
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
	final ExamActivity a;

	ExamTimerTask(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void run() {
		if (a.resumed) {
			a.useTime++;
		}
		if (!a.isFinishing()) {
			a.timerHandler.postDelayed(this, 1000);
		}
	}
}

class TimerHandler extends Handler {
	TimerHandler(ExamActivity a) {
		super(a.getMainLooper());
	}
}

/**
 * 交卷：按正确答案判分，记下错题，再把答案提交到服务器
 */
class SubmitPaperThread extends Thread {
	final ExamActivity a;
	final Activity host;

	SubmitPaperThread(ExamActivity a, Activity host) {
		this.a = a;
		this.host = host;
	}

	@Override
	public void run() {
		boolean ok = false;
		try {
			ArrayList<QuestionResult> results = new ArrayList<QuestionResult>();
			a.errorList.clear();
			JSONArray answers = new JSONArray();
			for (String id : a.questionIds) {
				Question q = a.questionMap.get(id);
				String answer = a.shortAnswerMap.get(id);
				if (a.optionSelectAnswerMap.containsKey(id)) {
					answer = QuestionPagerAdapter.toAnswer(q, a.optionSelectAnswerMap.get(id));
				}
				// 主观题没有标准答案，不判对错
				boolean graded = StringUtil.isNotEmpty(q.getRightAnswer());
				boolean right = graded && answer != null && q.getRightAnswer().equals(answer.trim());
				float score = right ? q.getScore() : 0;
				a.scoreMap.put(id, score);
				QuestionResult r = new QuestionResult();
				r.setQuestionId(id);
				r.setUserAnswer(answer == null ? "" : answer);
				r.setUserScore(String.valueOf(score));
				r.setAnswerResult(right ? 1 : graded ? 0 : -1);
				results.add(r);
				if (graded && answer != null && !right) {
					Map<String, String> error = new HashMap<String, String>();
					error.put("questionID", id);
					error.put("userAnswer", answer);
					error.put("paperViewID", a.paper.getPaperViewId());
					error.put("siteCourseID", a.center.getSiteCourseId());
					a.errorList.add(error);
				}
				answers.put(new JSONObject().put("questionID", id).put("userAnswer", r.getUserAnswer()).put("score", score));
			}
			a.questionResults = results;
			final Map<String, String> params = new ExamRequestBuilder(a).params("paperViewID", a.paper.getPaperViewId(),
					"paperID", String.valueOf(a.paper.getPaperId()), "siteCourseID", a.center.getSiteCourseId(),
					"useTime", String.valueOf(a.useTime), "answers", answers.toString());
			RequestFuture<String> future = RequestFuture.newFuture();
			BaseApplication.getInstance().addRequest(new StringRequest(Request.Method.POST,
					ApiUrls.getUrl("examapi", "EXAM_QZ_SUBMIT_PAPER"), future, future) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			});
			JSONObject json = new JSONObject(future.get(20, TimeUnit.SECONDS));
			ok = "1".equals(json.optString("code"));
			a.paperScoreId = json.optInt("paperScoreID");
		} catch (Exception e) {
			Logger.error("SubmitPaperThread", e.toString());
		}
		a.resultHandler.obtainMessage(ok ? 1 : 0, host).sendToTarget();
	}
}

/**
 * 交卷的结果：成功后上传错题，打开成绩卡并关闭做题页
 */
class ExamResultHandler extends Handler {
	final ExamActivity a;

	ExamResultHandler(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void handleMessage(Message msg) {
		a.dismissProgressDialog();
		if (msg.what != 1) {
			ToastUtil.show(a, "交卷失败");
			return;
		}
		a.saveErrorQuestions();
		Intent intent = new Intent(a, QuestionListActivity.class);
		intent.putExtra("paper", a.paper);
		intent.putExtra("center", a.center);
		intent.putStringArrayListExtra("questionIds", a.questionIds);
		intent.putExtra("questionResults", a.questionResults);
		intent.putExtra("paperScoreID", a.paperScoreId);
		intent.putExtra("useTime", a.useTime);
		intent.putExtra("isFinished", true);
		a.startActivity(intent);
		if (msg.obj != a) {
			((Activity) msg.obj).finish();
		}
		a.finish();
	}
}
