/*
 * Shows either an answer card with done and undone counts and a submit button (mode 256), or a
 * result page with the answer card, score, time, right and wrong counts, accuracy and share and
 * retry buttons. onCreate reads mode and source type from the arguments. onCreateView inflates the
 * matching layout and looks up its views, and onActivityCreated then calls bindData to fill them.
 * The question data comes from the ExamResultListener host, which also receives back, item,
 * submit, retry and record clicks. The host can call refresh later to push changed done lists.
 */
package com.obdera.jianshe.phone.exam.newexam.ui.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.jianshe.phone.exam.entity.ExamPaper;
import com.obdera.jianshe.phone.exam.entity.PaperResult;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionDetail;
import com.obdera.jianshe.phone.exam.newexam.data.entities.ExamResultBean;
import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.newexam.view.AnswerCardView;
import com.obdera.jianshe.phone.exam.widget.TimeFormatter;
import com.obdera.jianshe.phone.personal.widget.ShareBoardView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamResultFragment extends BaseFragment {
    private TextView doCountView;
    private TextView undoCountView;
    private TextView scoreView;
    private TextView describeView;
    private TextView usedTimeView;
    private TextView rightView;
    private TextView wrongView;
    private TextView rightRateView;

    /**
     * When the listener returns a PaperResult it takes precedence over resultBean for both the
     * figures shown and the share text; resultBean is only loaded when this is null.
     */
    private PaperResult paperResult;
    private ExamResultBean resultBean;
    private ExamPaper paper;
    private AnswerCardView answercardView;
    private View rootView;
    private ArrayList<String> allQuestionIds;
    private ArrayList<String> doneQuestionIds;
    /**
     * Copied in bindData from whichever result is shown. A value of zero makes the mistake button
     * show a toast instead of calling onWrongRedo.
     */
    private int wrongTotal;
    /**
     * Read from the "mode" argument. 256 selects the answer-card layout and submit bar; any other
     * value selects the result layout. It is also passed to the answer card view.
     */
    private int mode;
    /**
     * Number of question ids at bind time. refresh compares the current count with it to decide
     * whether the answer card must reload question details.
     */
    private int totalCount;
    /**
     * Read from the "from" argument. ExamModes.isQuizMode on it hides the retry and record
     * buttons, selects the generic share, and makes bindData load paper parts instead of the
     * "paper" argument.
     */
    private int sourceType;

    private boolean sizeChanged = false;

    public void setListener(ExamResultListener listener) {
        this.listener = listener;
    }

    /**
     * bindData and refresh call this without a null check, so it must be set before
     * onActivityCreated. The click handlers do check for null.
     */
    ExamResultListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be non-null here. A missing int key reads as 0, which shows the result
        // layout.
        mode = bundle.getInt("mode");
        sourceType = bundle.getInt("from");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindData uses answercardView and the bar views found in onCreateView, so it has to run
        // after that.
        bindData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain backButton, titlebarTextView and answercard_view, since
        // initAnswerCard runs for either one.
        if (mode == 256) {
            // 查看答题卡
            rootView = inflater.inflate(
                    com.obdera.jianshe.phone.R.layout.fragment_answercard, container, false);
            initAnswerCard();
            initSubmitBar();
        } else {
            // 查看答题结果
            rootView = inflater.inflate(
                    com.obdera.jianshe.phone.R.layout.fragment_exam_result, container, false);
            initAnswerCard();
            initResultBar();
        }
        return rootView;
    }

    /**
     * 初始化答题卡
     */
    private void initAnswerCard() {
        Button backButton = (Button) rootView.findViewById(com.obdera.jianshe.phone.R.id.backButton);
        TextView titleView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.titlebarTextView);
        titleView.setText("做题概况");

        answercardView = (AnswerCardView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.answercard_view);
        answercardView.setShowMode(mode);
        answercardView
                .setAnswerCardItemListener(answerCardListener);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * Initialized with the fragment instance, so it already exists when initAnswerCard hands it to
     * the answer card view. Taps are forwarded as the item index.
     */
    AnswerCardView.AnswerCardItemListener answerCardListener = new AnswerCardView.AnswerCardItemListener() {
        @Override
        public void onItemClick(int index) {
            if (listener != null) {
                listener.onQuestionClick(index);
            }
        }
    };


    private void initSubmitBar() {
        undoCountView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.tv_undo_count);
        doCountView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.tv_do_count);
        // Only the answer-card layout has this submit area and the two count views, which is why
        // count updates are limited to mode 256.
        rootView.findViewById(com.obdera.jianshe.phone.R.id.rl_bottom_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit();
                }

            }
        });
    }

    private void initResultBar() {
        Button actionButton = (Button) rootView.findViewById(com.obdera.jianshe.phone.R.id.actionButton);
        // In quiz mode the bottom layout is hidden and its mistake and all-record buttons get no
        // listeners.
        if (ExamModes.isQuizMode(sourceType)) {
            rootView.findViewById(com.obdera.jianshe.phone.R.id.bottomLayout).setVisibility(View.GONE);
        } else {
            TextView mistakeView = (TextView) rootView
                    .findViewById(com.obdera.jianshe.phone.R.id.btnMistake);
            TextView allRecordView = (TextView) rootView
                    .findViewById(com.obdera.jianshe.phone.R.id.btnAllRecord);
            allRecordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAllRecordClick();
                    }
                }
            });
            mistakeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // wrongTotal is read at click time, so it reflects the value set later in
                    // bindData, not the value at the moment the listener was attached.
                    if (wrongTotal == 0) {
                        // 没有错题
                        Toast.makeText(context, "您没有错题", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (listener != null) {
                            listener.onWrongRedo();
                        }
                    }
                }
            });
        }

        scoreView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.scoreTextView);
        describeView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.tv_exam_discribe);
        usedTimeView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.usedTimeTextView);
        rightView = (TextView) rootView.findViewById(com.obdera.jianshe.phone.R.id.rightTextView);
        wrongView = (TextView) rootView.findViewById(com.obdera.jianshe.phone.R.id.wrongTextView);
        rightRateView = (TextView) rootView
                .findViewById(com.obdera.jianshe.phone.R.id.rightRateTextView);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Order of choice: quiz mode uses the generic share. Otherwise a PaperResult
                // shares the paper name and its score. Failing that, resultBean shares its title
                // and score only if the title is non-empty and the score is above 0; a score of 0
                // falls back to the generic share. Any exception, such as a missing paper, is
                // printed.
                try {
                    if (ExamModes.isQuizMode(sourceType)) {
                        ShareBoardView.share(getActivity());
                    } else {
                        if (paperResult != null) {
                            ShareBoardView.shareScore(getActivity(),
                                    paper.getPaperName(), paperResult.getScore() + "");
                        } else {
                            if (!TextUtils.isEmpty(resultBean.getShareTitle())
                                    && resultBean.getScore() > 0) {
                                ShareBoardView.shareScore(getActivity(), resultBean.getShareTitle(),
                                        resultBean.getScore() + "");
                            } else {
                                ShareBoardView.share(getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 答案解析跟测试，显示数据
     */
    private void bindData() {
        // Needs the views found in onCreateView and a non-null listener. The right and error id
        // lists and the "examResult" bean come from the fragment arguments.
        answercardView.setQuestionArrays(listener.getQuestionDetails());
        if (ExamModes.isQuizMode(sourceType)) {
            answercardView.setPaperParts(listener.getQuestions());
            answercardView.setShowPerPartScore(false);
        } else {
            // Outside quiz mode the paper comes from the arguments. In quiz mode it stays null, so
            // -1 is passed as the paper id below.
            paper = (ExamPaper) getArguments().getSerializable("paper");
        }
        allQuestionIds = listener.getQuestionIds();
        doneQuestionIds = listener.getDoneIds();
        totalCount = allQuestionIds.size();
        if (mode == 256) {
            // 查看答题卡
            answercardView.showAnswerCard(
                    paper != null ? paper.getPaperId() : -1,
                    allQuestionIds, doneQuestionIds, null, null);
            updateCounts();
        } else {
            answercardView.showAnswerCard(
                    paper != null ? paper.getPaperId() : -1,
                    allQuestionIds, doneQuestionIds, getArguments()
                            .getStringArrayList("rightQuestionIds"), getArguments()
                            .getStringArrayList("errorQuestionIds"));
            paperResult = listener.getPaperResult();
            // Without a PaperResult from the host, the parcelled ExamResultBean in the arguments
            // must be present, or the next lines fail.
            if (paperResult == null) {
                resultBean = getArguments().getParcelable("examResult");
                wrongTotal = resultBean.getWrongCount();
                showResult(resultBean);
            } else {
                wrongTotal = paperResult.getWrongCount();
                showPaperResult(paperResult);
            }

        }
    }

    /**
     * Rereads the done and all-question lists from the listener. Full question details are
     * reloaded only when the question count differs from totalCount; in every case the done set is
     * updated with that flag.
     */
    public void refresh() {
        doneQuestionIds = listener.getDoneIds();
        allQuestionIds = listener.getQuestionIds();
        int size = allQuestionIds.size();
        sizeChanged = totalCount != size;
        if (sizeChanged) {
            answercardView.setQuestionArrays(listener.getQuestionDetails());
            answercardView.setAllExamQuestionIds(allQuestionIds);
        }
        answercardView.updateDoneQuestions(doneQuestionIds, sizeChanged);
        // The count views exist only in the answer-card layout, so they are touched only in mode
        // 256.
        if (mode == 256) {
            doCountView.setText(doneQuestionIds.size() + "");
            undoCountView.setText((allQuestionIds.size()
                    - doneQuestionIds.size() + ""));
        }
    }

    /**
     * Undone is all minus done; for example 20 questions with 13 done shows 13 and 7.
     */
    private void updateCounts() {
        doCountView.setText(doneQuestionIds.size() + "");
        undoCountView.setText(allQuestionIds.size() - doneQuestionIds.size()
                + "");
    }

    /**
     * 显示测试成绩
     *
     * @param examResult
     */
    private void showResult(ExamResultBean examResult) {
        int usedTime = examResult.getUsedTime();
        String usedTimeStr = TimeFormatter.format(usedTime);
        usedTimeView.setText(usedTimeStr);
        rightView.setText(examResult.getRightCount() + "");
        wrongView.setText(examResult.getWrongCount() + "");
        // The stored rate is shown as it is, while showPaperResult computes its own rate.
        rightRateView.setText(examResult.getRightRate() + "%");
        // The int cast truncates, so a score of 87.9 shows as 87分.
        scoreView.setText((int) examResult.getScore() + "分");
        showRateHint(examResult.getRightRate());
    }

    /**
     * 显示测试成绩
     *
     * @param result
     */
    private void showPaperResult(PaperResult result) {
        int usedTime = result.getUsedTime();
        String usedTimeStr = TimeFormatter.format(usedTime);
        usedTimeView.setText(usedTimeStr);
        rightView.setText(result.getRightCount() + "");
        wrongView.setText(result.getWrongCount() + "");
        // The rate is derived from total and right counts instead of being read from the result.
        double rateValue = calcRate(result.getTotalCount(), result.getRightCount());
        rightRateView.setText(rateValue + "%");
        scoreView.setText(result.getScore() + "分");
        showRateHint(rateValue);
    }

    /**
     * Below 50 shows the low hint, 50 up to but not including 85 the medium one, and 85 or more
     * the high one; for example 84.99 is medium and 85 is high. context must be set, which
     * onAttach guarantees.
     */
    private void showRateHint(double rateValue) {
        if (rateValue < 50) {
            describeView
                    .setText(context.getString(com.obdera.jianshe.phone.R.string.low_rate_toast));
        } else if (rateValue >= 50 && rateValue < 85) {
            describeView
                    .setText(context.getString(com.obdera.jianshe.phone.R.string.medium_rate_toast));
        } else {
            describeView
                    .setText(context.getString(com.obdera.jianshe.phone.R.string.hight_rate_toast));
        }
    }

    /**
     * Percentage right, rounded to two decimals. For example, 2 right of 3 gives 66.666…, times
     * 100 is 6666.67, rounded to 6667, divided by 100 is 66.67. A total of 0 or less returns 0.0.
     */
    private double calcRate(int totalSize, int rightSize) {
        double rightRate = 0;
        if (totalSize > 0) {
            rightRate = rightSize * 100.0 / totalSize;
        }
        rightRate = (int) Math.round(rightRate * 100);
        rightRate = rightRate / 100;
        return rightRate;
    }

    /**
     * Implemented by the host screen: it supplies question ids, done ids, details, quiz parts and
     * an optional PaperResult, and handles back, item, submit, wrong-redo and all-record actions.
     */
    public interface ExamResultListener {
        void onBack();

        void onQuestionClick(int index);

        void onSubmit();

        void onWrongRedo();

        void onAllRecordClick();

        ArrayList<String> getQuestionIds();

        ArrayList<String> getDoneIds();

        PaperResult getPaperResult();

        HashMap<String, QuestionDetail> getQuestionDetails();

        ArrayList<Question> getQuestions();
    }

}
