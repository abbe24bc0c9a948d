/*
 * Answer card for an ExamActivity paper, built from intent extras and shown by an
 * ExamResultFragment in a frame created in code. Before submit, tapping a number returns that id
 * as the activity result, and onSubmit asks the running ExamActivity to confirm. After submit
 * (isFinished), results are split into right and wrong lists, and tapping a number reopens
 * ExamActivity in review mode with cmd 1. The activity stays registered in ActivityStack for its
 * lifetime.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.exam.entity.PaperResult;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionDetail;
import com.obdera.jianshe.phone.exam.entity.QuestionResult;
import com.obdera.jianshe.phone.exam.newexam.ui.question.ExamResultFragment;
import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.task.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 答题卡：做题中显示已做、未做，点题号回到该题，也可交卷；交卷后显示成绩与对错，点题号复习该题
 */
public class QuestionListActivity extends FragmentActivity implements ExamResultFragment.ExamResultListener {
	private ArrayList<String> ids;
	private ArrayList<QuestionResult> results;
	private final ArrayList<String> rightIds = new ArrayList<String>();
	private final ArrayList<String> errorIds = new ArrayList<String>();
	private boolean finished;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.activities.add(this);
		FrameLayout frame = new FrameLayout(this);
		// The frame gets the card_frame id so the fragment transaction below can add into it.
		frame.setId(R.id.card_frame);
		setContentView(frame);
		ids = getIntent().getStringArrayListExtra("questionIds");
		results = (ArrayList<QuestionResult>) getIntent().getSerializableExtra("questionResults");
		finished = getIntent().getBooleanExtra("isFinished", false);
		// Runs only when finished. Results with code -1 are ungraded and go in neither list, so
		// right plus wrong can be less than ids.size().
		for (int i = 0; finished && i < results.size(); i++) {
			if (results.get(i).getAnswerResult() != -1) {
				(results.get(i).getAnswerResult() == 1 ? rightIds : errorIds).add(results.get(i).getQuestionId());
			}
		}
		Bundle args = new Bundle();
		args.putInt("mode", finished ? 257 : 256);
		args.putInt("from", ExamModes.COMMON);
		args.putSerializable("paper", getIntent().getSerializableExtra("paper"));
		args.putStringArrayList("rightQuestionIds", rightIds);
		args.putStringArrayList("errorQuestionIds", errorIds);
		ExamResultFragment fragment = new ExamResultFragment();
		fragment.setArguments(args);
		fragment.setListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.card_frame, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.activities.remove(this);
		super.onDestroy();
	}

	private void review(String questionId) {
		Intent intent = new Intent(this, ExamActivity.class);
		// All extras are copied, including paper, center, questionIds and questionResults, so the
		// review page gets the same paper and results.
		intent.putExtras(getIntent());
		intent.putExtra("cmd", 1);
		intent.putExtra("questionId", questionId);
		startActivity(intent);
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onQuestionClick(int index) {
		if (finished) {
			review(ids.get(index));
		} else {
			// Before submit the caller gets the chosen questionId back and the card closes.
			setResult(RESULT_OK, new Intent().putExtra("questionId", ids.get(index)));
			finish();
		}
	}

	@Override
	public void onSubmit() {
		((ExamActivity) ((ModelApplication) getApplicationContext()).getExamActivity()).showSubmitDialog(this);
	}

	@Override
	public void onWrongRedo() {
		// Expects at least one wrong question.
		review(errorIds.get(0));
	}

	@Override
	public void onAllRecordClick() {
		review(ids.get(0));
	}

	@Override
	public ArrayList<String> getQuestionIds() {
		return ids;
	}

	@Override
	public ArrayList<String> getDoneIds() {
		if (!finished) {
			return getIntent().getStringArrayListExtra("doneQuestionIds");
		}
		ArrayList<String> done = new ArrayList<String>();
		for (QuestionResult r : results) {
			// A question counts as done when its stored answer is non-empty; SubmitPaperThread
			// stores "" for unanswered ones.
			if (r.getUserAnswer().length() > 0) {
				done.add(r.getQuestionId());
			}
		}
		return done;
	}

	@Override
	public PaperResult getPaperResult() {
		if (!finished) {
			return null;
		}
		float score = 0;
		for (QuestionResult r : results) {
			// Scores were stored as String.valueOf(float), so they parse back here; for example,
			// 2.0 and 0.0 sum to 2.0.
			score += Float.parseFloat(r.getUserScore());
		}
		return new PaperResult(score, getIntent().getIntExtra("useTime", 0), rightIds.size(), errorIds.size(),
				ids.size());
	}

	@Override
	public HashMap<String, QuestionDetail> getQuestionDetails() {
		HashMap<String, QuestionDetail> details = new HashMap<String, QuestionDetail>();
		for (int i = 0; i < ids.size(); i++) {
			details.put(ids.get(i), new QuestionDetail(i + 1, i + 1));
		}
		return details;
	}

	@Override
	public ArrayList<Question> getQuestions() {
		return null;
	}
}
