/*
 * An exam screen that takes a paper and a center from the launching intent, loads the paper's
 * question IDs on a background thread, and shows one question per page in a ViewPager. Answers are
 * kept in two maps keyed by question ID, one for selected options and one for typed text; the
 * submit, answer-card and counter logic all read these maps. When cmd is 0, answers, position,
 * elapsed time and scores are serialized to internal storage, with a copy on external storage, and
 * read back once on the next open. Favorites are saved or removed through server requests whose
 * listeners call back here to update the local ExamService records and the button. Thread, handler
 * and listener helpers receive this activity and call its package-level methods. The activity
 * stays in ActivityStack from content setup until destroy.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.frame.util.SdCardUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.app.widget.BuyCourseDialog;
import com.obdera.jianshe.phone.course.service.CourseService;
import com.obdera.jianshe.phone.exam.adapter.QuestionPagerAdapter;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.ExamCenter;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionResult;
import com.obdera.jianshe.phone.exam.param.JsonBuilder;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;
import com.obdera.jianshe.phone.exam.task.ActivityStack;
import com.obdera.jianshe.phone.exam.task.ExamStringRequest;
import com.obdera.jianshe.phone.exam.task.PaperQuestionsRequest;
import com.obdera.jianshe.phone.faq.ui.FaqTopicActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class ExamActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Alias for this activity, set in initData and used as the Context for toasts, dialogs and
	 * requests.
	 */
	ExamActivity activity;

	/**
	 * Mode read from the intent, default 0. Progress is saved and restored only when it is 0. When
	 * it is 1, back finishes at once and the answer card passes questionResults. Any value other
	 * than 0 or 2 with no questions shows a toast and never asks the server.
	 */
	public int cmd;

	TextView topTitle;
	ViewPager viewPager;
	/**
	 * Index of the shown page in questionIds; restored from progress and passed to the ViewPager.
	 */
	int currentIndex, paperScoreId;
	String currentQuestionId;

	private LoadingLayout loadingLayout;

	public ExamPaper paper;
	public ExamCenter center;
	TextView counterText;

	ArrayList<String> questionIds;

	/**
	 * Question entities by ID, handed to the pager adapter together with questionIds.
	 */
	HashMap<String, Question> questionMap;
	/**
	 * True between onResume and onPause, so helper code can tell whether the screen is in the
	 * foreground.
	 */
	boolean resumed;
	/**
	 * Set once showQuestions has run, whether or not questions were found.
	 */
	public boolean loaded;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void initContentView() {
		// Keeps the display awake for the whole exam, even without touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.exam_layout);
		// Relaxes the thread policy so disk and network work on the calling thread is not flagged
		// or stopped by StrictMode.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Registered so the answer-card button can find an open QuestionListActivity; onDestroy
		// removes it again.
		ActivityStack.activities.add(this);

	}

	@Override
	protected void initData() {
		activity = this;
		// findViews reads paper.getPaperName(), so this extra must be present and initData must
		// run before findViews.
		paper = (ExamPaper) getIntent().getSerializableExtra("paper");
		center = (ExamCenter) getIntent().getSerializableExtra("center");
		cmd = getIntent().getIntExtra("cmd", 0);
		paramBuilder = new ExamRequestBuilder(this);
	}

	@Override
	protected void findViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		counterText = (TextView) this.findViewById(R.id.countTextView);
		topTitle = (TextView) this.findViewById(R.id.titlebarTextView);
		topTitle.setText(paper.getPaperName());

		rightButton = (TextView) findViewById(R.id.rightButton);
		rightButton.setText("交卷");
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		// Hidden here; helper classes are left to show it later.
		rightButton.setVisibility(View.INVISIBLE);
		this.favoriteButton = (TextView) findViewById(R.id.Button_favorite);
		this.askButton = (TextView) findViewById(R.id.Button_ask);
		this.showAnswerButton = (TextView) findViewById(R.id.showAnswerButton);
		this.calcButton = (TextView) findViewById(R.id.Button_calc);
	}

	@Override
	protected void addListeners() {
		rightButton.setOnClickListener(this);

		favoriteButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
		this.calcButton.setOnClickListener(this);
		// When the session hides answers, the button is removed and gets no listener, so the
		// showAnswerButton branch of onClick cannot run.
		if (UserSession.isAnswerHidden()) {
			showAnswerButton.setVisibility(View.GONE);
		} else {
			showAnswerButton.setOnClickListener(this);
		}
		View backButton = this.findViewById(R.id.leftButton);
		// Widens the back button's touch area beyond its drawn bounds.
		ScreenUtil.expandTouchArea(backButton, 20, 20, 80, 80);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		TextView questionCardBtn = (TextView) this.findViewById(R.id.Button_card);
		questionCardBtn.setText("答题卡");
		questionCardBtn.setVisibility(View.VISIBLE);
		questionCardBtn.setOnClickListener(this);
		ImageView helpImageView = (ImageView) this.findViewById(R.id.helpExamImageView);
		helpImageView.setOnClickListener(this);
		partNameTextView = (TextView) this.findViewById(R.id.recordPaperPartNameTextView);

		viewPager.setOnPageChangeListener(new ExamPageChangeListener(this));
	}

	@Override
	protected void loadData() {
		// Loading runs off the UI thread; the thread is expected to call back into showQuestions.
		new ExamLoadThread(this).start();
	}

	@Override
	protected void release() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		ActivityStack.activities.remove(this);
		super.onDestroy();
	}

	public void hideLoading() {
		this.loadingLayout.stopLoading();
		this.loadingLayout.setVisibility(View.GONE);
	}

	public void updateCounter() {
		// Shows the 1-based position, for example index 4 of 40 questions gives "5/40".
		counterText.setText(currentIndex + 1 + "/" + questionIds.size());
	}

	QuestionPagerAdapter adapter;

	/**
	 * Runs when question IDs are ready. With questions, it restores progress, starts the timer and
	 * attaches the pager. Without questions, it either requests them once or finishes the screen.
	 */
	final void showQuestions() {
		loaded = true;
		currentIndex = 0;
		if (questionIds != null && questionIds.size() > 0) {
			// Must run before the counter and index checks, because it can replace both answer
			// maps and currentIndex.
			restoreProgress();
			BaseApplication application = (BaseApplication) getApplication();
			application.getCacheManager().clear();
			// A saved index can be past the end if the paper now has fewer questions; it is reset
			// to the first page.
			if (currentIndex >= questionIds.size()) {
				currentIndex = 0;
			}
			// With no restored answers the counter shows the first position. Otherwise it shows
			// the answered count, for example 3 option answers and 2 text answers out of 40 give
			// "5/40".
			if (optionSelectAnswerMap.size() + shortAnswerMap.size() == 0) {
				counterText.setText("1/" + questionIds.size());
			} else {
				counterText.setText(optionSelectAnswerMap.size() + shortAnswerMap.size() + "/" + questionIds.size());
			}
			this.timerHandler = new TimerHandler(this);
			// The first timer tick runs one second after the questions appear.
			timerHandler.postDelayed(timerTask, 1000);
			currentQuestionId = questionIds.get(currentIndex);
			this.hideLoading();
			adapter = new QuestionPagerAdapter(questionIds, activity, questionMap, this.center.getSiteCourseId(), ""
					+ paper.getPaperId(), taskHandler);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentIndex);
		} else {
			// Only modes 0 and 2 may fetch questions from the server when none are present.
			if (this.cmd != 0 && this.cmd != 2) {
				ToastUtil.show(activity, "没有试题");
			} else if (NetworkUtil.isConnected(activity)) {
				// The first empty result triggers a server request and returns without finishing.
				// Any later empty result shows a toast and closes the screen.
				if (firstLaunch) {
					requestQuestions();
					firstLaunch = false;
					return;
				} else {
					ToastUtil.show(activity, R.string.exam_no_question);
				}
			} else {
				ToastUtil.show(activity, R.string.global_no_internet);
			}
			finish();
		}
	}

	/**
	 * Makes sure requestQuestions is tried at most once from showQuestions.
	 */
	private boolean firstLaunch = true;

	public void refreshQuestions() {
		new QuestionReloadThread(this).start();
	}

	/**
	 * Elapsed exam time. It is saved with the progress and passed to the answer card.
	 */
	int useTime = 0;
	public HashMap<String, String> shortAnswerMap = new HashMap<String, String>();
	public HashMap<String, ArrayList<Integer>> optionSelectAnswerMap = new HashMap<String, ArrayList<Integer>>();

	@SuppressLint("SimpleDateFormat")
	public void requestQuestions() {
		Map<String, String> params = new HashMap<String, String>();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);

		// these two sites sign with an extra "1" and their own key
		String psKey;
		if ("@chinaacc.com".equals(BaseApplication.domainSuffix) || "@zikao365.com".equals(BaseApplication.domainSuffix)) {
			psKey = paper.getPaperViewId() + "1" + time
					+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
		} else {
			psKey = paper.getPaperViewId() + time
					+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY4");
		}
		String md5PsKey = Digest.hash(psKey);
		params.put("pkey", md5PsKey);
		params.put("time", time);
		params.put("paperViewID", paper.getPaperViewId());
		params.put("platformSource", "1");
		Random r = new Random();
		// A random long is added to every request URL so repeated calls differ.
		params.put("random", String.valueOf(r.nextLong()));
		String url = StringUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"),
				params);
		BaseApplication.getInstance().addRequest(
				new PaperQuestionsRequest(taskHandler, activity, url, new PaperQuestionsListener(this)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rightButton) {
			// Submitting needs at least one answer in either map.
			if (optionSelectAnswerMap.size() <= 0 && shortAnswerMap.size() <= 0) {
				ToastUtil.show(activity, R.string.exam_not_do_question);
			} else {
				this.showSubmitDialog(this);
			}
		} else if (id == R.id.leftButton) {
			if (cmd != 1) {
				showStopDialog();
			} else {
				this.finish();
			}
		} else if (id == R.id.Button_card) {
			// Ignored while the loading overlay is still shown.
			if (!this.loadingLayout.isShown()) {
				Intent intent = new Intent(activity, QuestionListActivity.class);
				Boolean fromListToQuestion = false;
				// In mode 1, if a QuestionListActivity is already open, this screen just finishes
				// and returns to it instead of starting another.
				if (cmd == 1) {
					for (Activity activity : ActivityStack.activities) {
						if (activity.getClass().equals(QuestionListActivity.class)) {
							fromListToQuestion = true;
							this.finish();
							break;
						}
					}
				}
				if (fromListToQuestion == false) {
					if (cmd == 1) {
						Bundle bundle = getIntent().getExtras();
						if (null != bundle)
							intent.putExtras(bundle);

						intent.putExtra("questionResults", questionResults);
					} else {
						// Rebuilt on every tap from the keys of both answer maps. A question with
						// entries in both maps is listed twice.
						doneQuestionIds = new ArrayList<String>();
						Set<String> set = optionSelectAnswerMap.keySet();
						if (null != set) {
							doneQuestionIds.addAll(set);
						}
						set = shortAnswerMap.keySet();
						if (null != set) {
							doneQuestionIds.addAll(set);
						}
						intent.putExtra("optionSelectAnswerMap", optionSelectAnswerMap);
						intent.putExtra("shortAnswerMap", shortAnswerMap);
						((ModelApplication) getApplicationContext()).setExamActivity(this);
					}

					intent.putExtra("paper", paper);
					intent.putExtra("center", center);
					intent.putExtra("siteCourseId", center.getSiteCourseId());
					intent.putExtra("paperViewId", paper.getPaperViewId());
					intent.putExtra("paperId", paper.getPaperId());
					intent.putExtra("paperScoreID", paperScoreId);
					intent.putStringArrayListExtra("questionIds", questionIds);
					intent.putStringArrayListExtra("doneQuestionIds", doneQuestionIds);
					intent.putExtra("cmd", cmd);

					intent.putExtra("paperName", paper.getPaperName());
					intent.putExtra("centerName", center.getCenterName());
					intent.putExtra("isFinished", false);
					intent.putExtra("useTime", useTime);

					// Request code 1; the chosen question ID comes back through onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		} else if (id == R.id.Button_favorite) {
			// Offline, the favorite is stored locally with code "1" and the user is told that
			// network is needed. Online, buyers get the confirm dialog; others get a toast or a
			// purchase dialog depending on login.
			if (NetworkUtil.isConnected(activity)) {
				if (!UserSession.hasBoughtCourse()) {
					if (UserSession.isLogin()) {
						ToastUtil.showMessage(this.context, "请先购买课程");
					} else {
						new BuyCourseDialog(activity).show(
								activity.getString(R.string.course_not_buy_course_faq_download_exam));
					}
				} else {
					showFavoriteDialog();
				}
			} else {
				onFavoriteAdded("1");
				ToastUtil.show(activity, R.string.local_fav_need_net);
			}
		} else if (id == R.id.showAnswerButton) {
			try {
				if (adapter != null && adapter.getCurrentView() != null) {
					View answerLayoutView = adapter.getCurrentView().findViewById(R.id.answerLayout);
					// Toggles the current page's answer and explanation together.
					// showSelectedIndex records the page whose answer is open, or -1 when it is
					// closed.
					if (answerLayoutView.isShown()) {
						showSelectedIndex = -1;
						answerLayoutView.setVisibility(View.GONE);
						adapter.getCurrentView().findViewById(R.id.resolveLayout).setVisibility(View.GONE);
					} else {
						showSelectedIndex = currentIndex;
						answerLayoutView.setVisibility(View.VISIBLE);
						adapter.getCurrentView().findViewById(R.id.resolveLayout).setVisibility(View.VISIBLE);
						ListView listView = (ListView) adapter.getCurrentView().findViewById(R.id.question_opions_list);
						// Scrolls the option list down so the answer section below it comes into
						// view.
						listView.setSelection(listView.getBottom());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.Button_ask) {
			// Non-buyers who are logged in still reach the FAQ unless the course is expired or its
			// status is "0". Logged-out users always get the purchase dialog.
			if (!UserSession.hasBoughtCourse()) {
				if (UserSession.isLogin()) {
					boolean isCourseExpired = CourseService.getInstance().isCourseExpired(UserSession.getUid());
					if (isCourseExpired) {
						new BuyCourseDialog(activity).show();
					} else {
						String courseProperty = CourseService.getInstance().getCourseStatus(UserSession.getUid());
						if ("0".equals(courseProperty)) {
							new BuyCourseDialog(activity).show();
						} else {
							openFaqTopic();
						}
					}
				} else {
					new BuyCourseDialog(activity).show(
							activity.getString(R.string.course_not_buy_course_faq_download_exam));
				}
			} else {
				openFaqTopic();
			}

		} else if (id == R.id.Button_calc) {
			Intent intent = new Intent(this, CalcActivity.class);
			this.startActivity(intent);
		}
	}

	private void deleteFavorite(String questionId) {
		// The two empty strings leave the paper ID and type out of the delete request, unlike
		// saveFavorite.
		Map<String, String> params = paramBuilder.getFavoriteParams(questionId, center.getSiteCourseId(), "", "");
		String url = StringUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_DELETE_FAV_QUESTIONS"), params);
		BaseApplication.getInstance().addRequest(new ExamStringRequest(activity, url,
				new DeleteFavoriteListener(this), new DeleteFavoriteErrorListener(this)));
	}

	/**
	 * Uses the local ExamService record to decide between adding and removing. The lookup uses
	 * questionIds at currentIndex, while the request uses currentQuestionId.
	 */
	final void toggleFavorite() {
		try {
			boolean isFavorite = ExamService.isFavorite(questionIds.get(currentIndex), UserSession.getUid());
			if (!isFavorite) {
				saveFavorite(currentQuestionId, center.getSiteCourseId(), paper.getPaperId());
			} else {
				deleteFavorite(currentQuestionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the server confirms a delete: it removes the local record and switches the button
	 * back to the not-favorite state.
	 */
	protected void onFavoriteRemoved() {
		ExamService.removeFavorite(questionIds.get(currentIndex), UserSession.getUid());
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.error_or_store_favorate_uncollect_selector), null, null);
		favoriteButton.setText("收藏");
		ToastUtil.show(activity, R.string.exam_faovrite_cancel);
	}

	private void showFavoriteDialog() {
		String text = "";
		// The dialog title follows the local favorite record; the Yes button goes to
		// FavoriteConfirmListener.
		boolean isFavorite = ExamService.isFavorite(currentQuestionId, UserSession.getUid());
		if (!isFavorite) {
			text = "是否收藏该题目？";
		} else {
			text = "取消该题目收藏？";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(text);
		builder.setPositiveButton("是", new FavoriteConfirmListener(this));
		builder.setNegativeButton("否", null);
		builder.create();
		builder.show();
	}

	protected void saveFavorite(String quID, String courseID, int paperId) {
		String url = StringUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_SAVE_FAV_QUESTIONS"),
				paramBuilder.getFavoriteParams(quID, center.getSiteCourseId(), paper.getPaperId() + "", "0"));
		BaseApplication.getInstance().addRequest(new ExamStringRequest(activity, url,
				new SaveFavoriteListener(this), new SaveFavoriteErrorListener(this)));

	}

	/**
	 * Stores the local record with the given code, which is "1" for the offline path, then
	 * switches the button to the favorite state.
	 */
	protected void onFavoriteAdded(String favCode) {
		ExamService.addFavorite(center.getSiteCourseId(), paper.getPaperPartId(), paper.getPaperViewId(),
				questionIds.get(currentIndex), UserSession.getUid(), favCode);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				R.drawable.error_or_store_favorate_collect_selector), null, null);
		favoriteButton.setText("取消收藏");
		ToastUtil.show(activity, R.string.exam_favorite_success);
	}

	private void openFaqTopic() {
		// Does nothing when the center has no site course ID. The question title comes from the
		// local question store.
		if (!TextUtils.isEmpty(center.getSiteCourseId())) {
			Intent intent = new Intent(activity, FaqTopicActivity.class);
			intent.putExtra("siteCourseID", center.getSiteCourseId());
			intent.putExtra("QNo", currentQuestionId);
			intent.putExtra("QNoName", ExamService.getQuestion(currentQuestionId).getTitle());
			intent.putExtra("QNoPaperName", center.getCenterName() + " " + paper.getPaperName());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	public void showSubmitDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog cannot be dismissed with back, so the user has to pick Yes or No.
		builder.setMessage(R.string.exam_submit_paper).setCancelable(false)
				.setPositiveButton("是", new SubmitConfirmListener(this, activity))
				.setNegativeButton("否", new SubmitCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	void dismissProgressDialog() {
		// Cancels only a dialog that is showing, so it can be called when none was created.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.cancel();
		}
	}

	public void submitPaper(Activity activity) {
		new SubmitPaperThread(this, activity).start();
	}

	protected void saveErrorQuestions() {
		String url = ConfigManager.getInstance().getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_SAVE_ERROR_QUESTIONS");
		// With no errors, an empty errors array is still sent; "4" is passed through to
		// buildErrorParams.
		String errorJson = "{errors:[]}";
		if (errorList.size() > 0) {
			errorJson = "{errors:" + JsonBuilder.toJsonArray(errorList) + "}";
			Logger.info(tag, errorJson);
		}
		String finalUrl = StringUtil.buildUrl(url, paramBuilder.buildErrorParams(errorJson, "4"));
		BaseApplication.getInstance().addRequest(new ExamStringRequest(activity, finalUrl,
				new SaveErrorsListener(this), new SaveErrorsErrorListener(this)));
	}

	Handler timerHandler;

	Runnable timerTask = new ExamTimerTask(this);

	Handler taskHandler = new ExamTaskHandler(this);

	/**
	 * Public so that helper threads and listeners can post results back to the UI thread.
	 */
	public Handler resultHandler = new ExamResultHandler(this);

	public ProgressDialog progressDialog;

	public ArrayList<QuestionResult> questionResults;
	public ArrayList<String> doneQuestionIds;
	/**
	 * Scores by question ID, saved and restored with the rest of the progress.
	 */
	public HashMap<String, Float> scoreMap = new HashMap<String, Float>();

	public void onShortAnswerChanged(String shortAnswer) {
		// Text that is only whitespace removes the entry, so the question no longer counts as
		// answered. Other text is stored untrimmed.
		if (shortAnswer.trim().equals("")) {
			shortAnswerMap.remove(currentQuestionId);
			Logger.debug(tag, "remove:" + currentQuestionId);
		} else {
			shortAnswerMap.put(currentQuestionId, shortAnswer);
			Logger.debug(tag, "put:" + currentQuestionId + ":" + shortAnswer);
		}
	}

	/**
	 * The file lives under the account's directory, named centerId-paperViewId. The whole account
	 * directory is deleted first, so only this file remains there. Objects are written in a fixed
	 * order that restoreProgress reads back in the same order.
	 */
	public void saveProgress() {
		if (cmd != 0) {
			return;
		}
		try {
			File progressFile = new File(getFilesDir().getAbsolutePath() + "/"
					+ UserSession.getAccount() + "/" + center.getCenterId() + "-"
					+ paper.getPaperViewId());
			FileUtil.deleteDir(progressFile.getParent());
			FileUtil.makeDirs(progressFile.getParent());
			progressFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(progressFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(optionSelectAnswerMap);
			oos.writeObject(shortAnswerMap);
			oos.writeObject(currentIndex);
			oos.writeObject(useTime);
			oos.writeObject(scoreMap);
			oos.close();
			fos.close();
			// keep a backup copy on external storage
			if (SdCardUtil.isAvailable()) {
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
				String downloadPath = sdPath + ConfigManager.getInstance().getProperties().getProperty("downloadpath")
						+ "/exam_temp";
				File backupFile = new File(downloadPath + "/_" + UserSession.getUid()
						+ "/_" + center.getCenterId() + "/" + paper.getPaperName() + "_" + paper.getPaperViewId() + "_"
						+ paper.getPaperId());
				if (backupFile.exists()) {
					backupFile.delete();
				}
				FileUtil.makeDirs(backupFile.getParent());
				backupFile.createNewFile();
				copyFile(progressFile, backupFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int showSelectedIndex = -1;
	private TextView calcButton;

	/**
	 * The only class names openProgressStream lets a progress file resolve. Integer and Float need
	 * their superclass Number on this list.
	 */
	private static final Set<String> PROGRESS_CLASSES = new HashSet<String>(Arrays.asList("java.util.HashMap",
			"java.util.ArrayList", "java.lang.Integer", "java.lang.Float", "java.lang.Number", "java.lang.String"));

	private static ObjectInputStream openProgressStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class stops reading with InvalidClassException. restoreProgress
				// catches it, so the saved progress is simply not loaded.
				if (!PROGRESS_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in progress file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	@SuppressWarnings("unchecked")
	public void restoreProgress() {
		if (cmd != 0) {
			return;
		}
		File progressFile = null;
		File backupFile = null;
		try {
			progressFile = new File(getFilesDir().getAbsolutePath() + "/"
					+ UserSession.getAccount() + "/" + center.getCenterId() + "-"
					+ paper.getPaperViewId());
			if (SdCardUtil.isAvailable()) {
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
				String downloadPath = sdPath + ConfigManager.getInstance().getProperties().getProperty("downloadpath")
						+ "/exam_temp";
				backupFile = new File(downloadPath + "/_" + UserSession.getUid()
						+ "/_" + center.getCenterId() + "/" + paper.getPaperName() + "_" + paper.getPaperViewId() + "_"
						+ paper.getPaperId());
			}
			File file = null;
			if (progressFile.exists()) {
				file = progressFile;
			} else if (backupFile != null && backupFile.exists()) {
				file = backupFile;
			}
			if (file != null && file.exists()) {
				ObjectInputStream ois = openProgressStream(file);
				try {
					optionSelectAnswerMap = (HashMap<String, ArrayList<Integer>>) ois.readObject();
					shortAnswerMap = (HashMap<String, String>) ois.readObject();
					currentIndex = (Integer) ois.readObject();
					useTime = (Integer) ois.readObject();
					// Scores are read in their own try block, so a file without them still
					// restores the answers, index and time; the scores then keep their old value.
					try {
						scoreMap = (HashMap<String, Float>) ois.readObject();
						if (null == scoreMap) {
							scoreMap = new HashMap<String, Float>();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					ois.close();
				}
			}
			// Deleting the parent removes the whole account directory, as saveProgress does.
			if (progressFile.exists()) {
				FileUtil.deleteDir(progressFile.getParent());
			}
			if (backupFile != null && backupFile.exists()) {
				FileUtil.deleteDir(backupFile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("resource")
	public boolean copyFile(File source, File target) {
		try {
			int byteRead = 0;
			InputStream inStream = new FileInputStream(source);
			FileOutputStream fs = new FileOutputStream(target);
			byte[] buffer = new byte[1024 * 7];
			while ((byteRead = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteRead);
			}
			fs.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	TextView partNameTextView;

	private ExamRequestBuilder paramBuilder;

	private TextView askButton;
	private TextView showAnswerButton;
	TextView rightButton;
	TextView favoriteButton;

	private void showStopDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("您是否要停止做题？");
		// The positive button is the one that dismisses ("取消"); pausing is on the negative button
		// and handled by PauseExamListener.
		builder.setPositiveButton("取消", new StopCancelListener(this));
		builder.setNegativeButton("暂停做题", new PauseExamListener(this));
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back follows the same rule as the title-bar back button: mode 1 leaves at once, other
		// modes ask first.
		if (cmd != 1) {
			showStopDialog();
		} else {
			finish();
		}
	}

	/**
	 * Error records collected while answering and sent as the errors array by saveErrorQuestions.
	 */
	List<Map<String, String>> errorList = new ArrayList<Map<String, String>>();

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Stays "-1" if the result has no extras. Because indexOf then finds nothing, the page
			// does not change.
			String returnQuestionId = "-1";
			try {
				Bundle extras = data.getExtras();
				returnQuestionId = extras.getString("questionId");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Jumps only to an ID that belongs to this paper; the index is taken from its position
			// in questionIds.
			if (questionIds.indexOf(returnQuestionId) > -1) {
				currentQuestionId = returnQuestionId;

				currentIndex = questionIds.indexOf(currentQuestionId);
				viewPager.setCurrentItem(currentIndex);

			}
		}
	}
}
