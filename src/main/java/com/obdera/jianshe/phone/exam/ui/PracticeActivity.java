/*
 * One question pager shared by several practice modes, configured by the from mode and the title
 * each subclass passes in. loadData either fills a stored question list from the server or fetches
 * a practice paper and its questions, and both paths end in handler. The handler numbers the ids
 * and sets a FragmentStatePagerAdapter of QuestionFragments. Fragments read questions and report
 * answers through the Callback methods, while an ExamResultFragment in card_frame serves as the
 * answer card and result page.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.course.bean.CourseModule;
import com.obdera.jianshe.phone.course.service.CourseService;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.entity.PaperResult;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionDetail;
import com.obdera.jianshe.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.jianshe.phone.exam.newexam.data.entities.ExamResultBean;
import com.obdera.jianshe.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.jianshe.phone.exam.newexam.data.remote.QuestionListLoader;
import com.obdera.jianshe.phone.exam.newexam.data.remote.QuestionRepository;
import com.obdera.jianshe.phone.exam.newexam.data.source.local.QuestionListStore;
import com.obdera.jianshe.phone.exam.newexam.ui.question.ExamResultFragment;
import com.obdera.jianshe.phone.exam.newexam.ui.question.QuestionFragment;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;
import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 错题本、收藏题（只读，带解析）与每日一练、自助练习（作答后交卷看成绩）共用的做题页。
 * 科目取extra "subjectId"，没有时用当前科目，都没有时用用户的第一个科目
 */
public abstract class PracticeActivity extends BaseActivity
		implements QuestionFragment.Callback, ExamResultFragment.ExamResultListener {
	private final int from;
	private final String name;
	/**
	 * Question ids in page order; a position in this list is the page index and the displayed
	 * number minus one.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Answers keyed by question id; only non-empty answers are kept, so its size is the done
	 * count.
	 */
	private final HashMap<String, QuestionAnswer> answers = new HashMap<String, QuestionAnswer>();
	private final HashMap<String, QuestionDetail> details = new HashMap<String, QuestionDetail>();
	private String current;
	private ExamPaper paper;
	/**
	 * Set once on submit and read each time a page fragment is created, to pick that fragment's
	 * mode.
	 */
	private boolean submitted;
	/**
	 * Time in millis when the questions were first shown, so loading time is left out of the used
	 * time.
	 */
	private long startTime;
	private ViewPager pager;
	private TextView emptyText;
	private LoadingLayout loading;
	private View cardFrame;

	/**
	 * from：ExamModes中的来源
	 */
	protected PracticeActivity(int from, String name) {
		this.from = from;
		this.name = name;
	}

	/**
	 * 题目加载完成：11试卷题目，13错题或收藏列表（arg1 101为失败），12失败（obj为提示）
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			// what 12 and any other code give an empty list; arg1 is not read, so a failed list
			// load appears as an empty list.
			ArrayList<String> list = msg.what == 11 ? ExamService.getQuestionIds(paper.getPaperViewId())
					: msg.what == 13 ? QuestionListStore.getQuestionIds(UserSession.getUserId(), queryMode())
							: new ArrayList<String>();
			if (list.isEmpty()) {
				// A String obj, such as the server msg passed from loadData, replaces the default
				// text.
				showEmpty(msg.obj instanceof String ? (String) msg.obj : "没有相关题目");
				return;
			}
			ids.addAll(list);
			for (int i = 0; i < ids.size(); i++) {
				// Both numbers are 1-based positions; for example, the third id gets
				// QuestionDetail(3, 3).
				details.put(ids.get(i), new QuestionDetail(i + 1, i + 1));
			}
			startTime = System.currentTimeMillis();
			pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return QuestionFragment.newInstance(ids.get(position), position,
							ExamModes.isReviewMode(from) && !submitted ? 256 : 257, from, PracticeActivity.this);
				}

				@Override
				public int getCount() {
					return ids.size();
				}
			});
		}
	};

	private int queryMode() {
		// FAV uses list 7 and every other mode uses 5; the same value clears, loads and reads the
		// store, so all three calls agree.
		return from == ExamModes.FAV ? 7 : 5;
	}

	private void showEmpty(String text) {
		emptyText.setText(text);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.exam_practice);
	}

	@Override
	protected void initData() {
		String subjectId = getIntent().getStringExtra("subjectId");
		// An explicit subjectId overrides the session. Otherwise an empty session falls back to
		// the first module, and with no modules the subject stays empty.
		if (StringUtil.isNotEmpty(subjectId)) {
			UserSession.setSubjectId(subjectId);
		} else if (StringUtil.isEmpty(UserSession.getSubjectId())) {
			ArrayList<CourseModule> modules = CourseService.getModules(UserSession.getUid());
			if (!modules.isEmpty()) {
				UserSession.setSubjectId(modules.get(0).getId());
			}
		}
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.titlebarTextView)).setText(name);
		pager = (ViewPager) findViewById(R.id.viewpager);
		emptyText = (TextView) findViewById(R.id.emptyText);
		loading = (LoadingLayout) findViewById(R.id.loading);
		cardFrame = findViewById(R.id.card_frame);
	}

	@Override
	protected void addListeners() {
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.Button_card).setOnClickListener(this);
		TextView action = (TextView) findViewById(R.id.actionButton);
		action.setOnClickListener(this);
		// READ_ERROR never makes the button visible here; FAV offers removal and the other modes
		// offer adding.
		if (from != ExamModes.READ_ERROR) {
			action.setText(from == ExamModes.FAV ? "取消收藏" : "收藏");
			action.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {
		// Outside isReviewMode the stored list is cleared first, so the handler's read after
		// loading sees only the newly loaded ids.
		if (!ExamModes.isReviewMode(from)) {
			QuestionListStore.clear(UserSession.getUserId(), queryMode());
			new QuestionListLoader(this, handler, queryMode()).load("by_subjectid_reques_all", "", "");
			return;
		}
		// 每日一练、自助练习先取当天的练习卷，再下载它的题目
		String url = StringUtil.buildUrl(ApiUrls.getUrl("examapi", "EXAM_QZ_PRACTICE_PAPER"), new ExamRequestBuilder(this)
				.params("eduSubjectID", UserSession.getSubjectId(), "type", String.valueOf(from)));
		BaseApplication.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A code other than "1" passes the server's msg text to the empty view through
					// what 12.
					if (!"1".equals(json.optString("code"))) {
						handler.obtainMessage(12, json.optString("msg")).sendToTarget();
						return;
					}
					// paper must be set before requestQuestions, because the handler reads
					// paper.getPaperViewId() for what 11.
					paper = new ExamPaper(json.getInt("paperID"), json.getString("paperViewID"),
							json.getString("paperName"), "");
					paper.courseId = json.optString("courseID");
					QuestionRepository.getInstance(PracticeActivity.this).requestQuestions(handler, paper, name);
				} catch (Exception e) {
					// Missing paper fields or a request failure also end in what 12, with the
					// default empty text.
					handler.sendEmptyMessage(12);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			finish();
		} else if (v.getId() == R.id.Button_card && !ids.isEmpty()) {
			showCard(256, new Bundle());
		} else if (v.getId() == R.id.actionButton && current != null) {
			String siteCourseId = ExamService.getQuestion(current).getSiteCourseId();
			if (from == ExamModes.FAV) {
				QuestionRepository.getInstance(this).cancelCollect(current, siteCourseId);
			} else {
				QuestionRepository.getInstance(this).collectQuestion(current, siteCourseId, paper);
			}
		}
	}

	private void showCard(int mode, Bundle args) {
		args.putInt("mode", mode);
		args.putInt("from", from);
		ExamResultFragment fragment = new ExamResultFragment();
		fragment.setArguments(args);
		fragment.setListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.card_frame, fragment).commit();
		cardFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * 交卷：答对的题得分，成绩页显示得分、用时、对错与正确率，并记入做题记录；此后各题只读，显示答案与解析
	 */
	@Override
	public void onSubmit() {
		// Outside isReviewMode nothing is graded and the card is just closed.
		if (!ExamModes.isReviewMode(from)) {
			onBack();
			return;
		}
		ArrayList<String> right = new ArrayList<String>();
		ArrayList<String> wrong = new ArrayList<String>();
		double score = 0;
		for (String id : ids) {
			QuestionAnswer answer = answers.get(id);
			// Only status 3 counts as right; unanswered questions and any other status count as
			// wrong, so right plus wrong always equals ids.size().
			if (answer != null && answer.getStatus() == 3) {
				right.add(id);
				score += ExamService.getQuestion(id).getScore();
			} else {
				wrong.add(id);
			}
		}
		ExamResultBean result = new ExamResultBean();
		result.setPaperId(paper.getPaperId());
		result.setTotalQuestions(ids.size());
		result.setRightCount(right.size());
		result.setWrongCount(wrong.size());
		result.setScore(score);
		// The rate is a percentage with two decimals; for example, 3 right of 7 gives
		// round(4285.71) = 4286, and then 42.86.
		result.setRightRate(Math.round(right.size() * 10000.0 / ids.size()) / 100.0);
		result.setUsedTime((int) ((System.currentTimeMillis() - startTime) / 1000));
		result.setShareTitle(paper.getPaperName());
		ExamRecord record = new ExamRecord();
		record.setQuestionTotal(ids.size());
		// The done count is the number of kept answers, so it can be lower than right plus wrong.
		record.setDoneCount(answers.size());
		record.setRightCount(right.size());
		record.setWrongCount(wrong.size());
		record.setSubmitTime(new Date());
		ExamService.saveRecord(UserSession.getUserId(), record);
		Bundle args = new Bundle();
		args.putParcelable("examResult", result);
		args.putStringArrayList("rightQuestionIds", right);
		args.putStringArrayList("errorQuestionIds", wrong);
		submitted = true;
		// Setting the same adapter again makes the pager rebuild its pages, so new fragments are
		// created with mode 257 now that submitted is true.
		pager.setAdapter(pager.getAdapter());
		showCard(257, args);
	}

	@Override
	public void onBack() {
		cardFrame.setVisibility(View.GONE);
	}

	@Override
	public void onQuestionClick(int index) {
		onBack();
		pager.setCurrentItem(index);
	}

	@Override
	public void onWrongRedo() {
	}

	@Override
	public void onAllRecordClick() {
	}

	@Override
	public ArrayList<String> getQuestionIds() {
		return ids;
	}

	@Override
	public ArrayList<String> getDoneIds() {
		return new ArrayList<String>(answers.keySet());
	}

	@Override
	public PaperResult getPaperResult() {
		return null;
	}

	@Override
	public HashMap<String, QuestionDetail> getQuestionDetails() {
		return details;
	}

	@Override
	public ArrayList<Question> getQuestions() {
		return null;
	}

	@Override
	public void onDataChanged() {
	}

	/**
	 * 作答记在当前显示的题下（页面隐藏时先于下一页显示回调）
	 */
	@Override
	public void onAnswerChanged(QuestionAnswer answer, boolean isRight) {
		// An empty answer removes the entry so the done count drops; the answer always goes to
		// current, which onQuestionShown keeps up to date.
		if (answer == null || StringUtil.isEmpty(answer.getUserAnswer())) {
			answers.remove(current);
		} else {
			answers.put(current, answer);
		}
	}

	@Override
	public void onQuestionShown(String questionId) {
		current = questionId;
	}

	@Override
	public void onQuestionHidden(String questionId) {
	}

	@Override
	public Question getQuestion(String questionId) {
		Question q = ExamService.getQuestion(questionId);
		if (q != null) {
			// The index is the 1-based page position, or 0 if the id is not in ids.
			q.setIndex(ids.indexOf(questionId) + 1);
		}
		return q;
	}

	@Override
	public QuestionAnswer getAnswer(String questionId) {
		return answers.get(questionId);
	}

	@Override
	public void onDeleteErrorClicked(String questionId) {
		QuestionRepository.getInstance(this).removeErrorQuestion(questionId);
	}

	@Override
	public QuestionDetail getQuestionDetail(String examPaperStrId) {
		return details.get(examPaperStrId);
	}
}
