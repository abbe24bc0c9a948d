/*
 * Builds one exam question page for a pager. The arguments carry the question id, position, answer
 * mode and source mode. The Callback supplies the question, its stored answer and its detail
 * record. onActivityCreated loads the question through the callback, then stacks panels into the
 * scroll container from top to bottom: a delete bar in read modes, an optional stem with a toggle
 * button, the numbered content, an option list or a subjective answer panel, and the analysis
 * panel. Choices go back through the callback as QuestionAnswer objects, and in answer mode 256
 * the subjective answer is also reported when the page is hidden. Without a callback nothing is
 * loaded and no panel is added.
 */
package com.obdera.jianshe.phone.exam.newexam.ui.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionDetail;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.db.QuestionTextHelper;
import com.obdera.jianshe.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.newexam.util.ExamUtil;
import com.obdera.jianshe.phone.exam.newexam.view.AnalysisPanel;
import com.obdera.jianshe.phone.exam.newexam.view.OptionPanel;
import com.obdera.jianshe.phone.exam.newexam.view.QuestionContentPanel;
import com.obdera.jianshe.phone.exam.newexam.view.SubjectivePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题页
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends BaseFragment {

    /**
     * Detail record fetched by the question's exam paper id. Its index and sub-index number the
     * stem and the content. addQuestionStem reads it without a null check, so a page with a stem
     * needs it.
     */
    private QuestionDetail questionSequence;
    private Question question;
    /**
     * 257 makes the page read-only with analysis shown (see onCreate). 256 makes
     * setUserVisibleHint report the subjective answer on hide. The value is also passed to the
     * subjective panel.
     */
    private int doQuestionMode;// 答题模式
    /**
     * Question index as a string. addOptions parses it back with Integer.parseInt, so any question
     * with options needs a numeric index, or a NumberFormatException is thrown.
     */
    private String quesIndex;
    private String questionId;
    private int position;
    private OptionPanel optionPanel;
    private AnalysisPanel analysisPanel;
    private QuestionContentPanel stemPanel;
    private QuestionContentPanel contentPanel;
    private LinearLayout container;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private RelativeLayout deleteErrorBar;
    /**
     * All data reads and events go through this. While it is null, loadQuestion leaves question
     * null, showQuestion adds nothing and visibility changes are not reported.
     */
    private Callback listener;
    private boolean isReadOnly;
    /**
     * Read once when the analysis panel is built and kept in step by toggleAnalysis; it starts
     * true in read-only mode.
     */
    private boolean analysisVisible = false;// 解析出现与否

    private int fromSource;
    private SubjectivePanel subjectivePanel;

    private boolean isSubjectiveSubmitted = false;

    /**
     * The choice is written into the question before buildUserAnswer runs, so the reported answer
     * and its question id include it. isRight comes from the option panel.
     */
    private OptionPanel.OptionPanelListener optionListener = new OptionPanel
            .OptionPanelListener() {
        @Override
        public void onOptionSelected(String choice, boolean isRight) {
            question.setUserAnswer(choice);
            listener.onAnswerChanged(buildUserAnswer(question), isRight);
        }
    };
    private TextView toggleButton;
    /**
     * Set on show and cleared on hide, so onQuestionHidden fires only after an onQuestionShown,
     * once per show, and a hide with no earlier show is ignored.
     */
    private boolean wasUserVisible = false;

    /**
     * The callback is set on the instance and is not put in the Bundle. The four keys must match
     * the ones read back in onCreate(Bundle).
     */
    public static QuestionFragment newInstance(String questionId, int position,
                                               int doQuestionMode, int fromSource, Callback callback) {
        QuestionFragment questionFragment = new QuestionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("questionId", questionId);
        arguments.putInt("position", position);
        arguments.putInt("doQuestionMode", doQuestionMode);
        arguments.putInt("fromSource", fromSource);
        questionFragment.setArguments(arguments);
        // The pager can report the page as shown before onCreate reads the arguments.
        questionFragment.questionId = questionId;
        questionFragment.setListener(callback);
        return questionFragment;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Flips the analysis panel and records the new state in analysisVisible. It does nothing until
     * the panel exists, which needs a built view and a loaded question.
     */
    public void toggleAnalysis() {
        // 是否显示答案解析
        if (analysisPanel != null) {
            if (analysisPanel.getVisibility() == View.VISIBLE) {
                analysisPanel.setVisibility(View.GONE);
                analysisVisible = false;
            } else {
                analysisPanel.setVisibility(View.VISIBLE);
                analysisVisible = true;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getArguments().getString("questionId");
        doQuestionMode = getArguments().getInt("doQuestionMode");
        position = getArguments().getInt("position");
        fromSource = getArguments().getInt("fromSource");

        // Read-only mode also turns analysis on, so addAnalysisPanel builds it visible.
        if (doQuestionMode == 257) {// 只读模式
            isReadOnly = true;
            analysisVisible = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_question, container, false);
        // Panels are appended to this LinearLayout inside the scroll view. The root is cast to
        // RelativeLayout because addDeleteErrorBar pins the bar to its bottom.
        this.container = (LinearLayout) root.findViewById(R.id.ll_question_panel);
        scrollView = (ScrollView) root.findViewById(R.id.sc);

        rootLayout = (RelativeLayout) root;
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onPageSelected(R.id.frag_ques_rootview);
        // Must run before showQuestion, which reads question, questionSequence and quesIndex set
        // here.
        loadQuestion();

        showQuestion(question);
        onRefreshData();

    }

    private void loadQuestion() {
        if (listener != null) {
            question = listener.getQuestion(questionId);
            if (question != null) {
                questionSequence = listener.getQuestionDetail(question.getExamPaperStrId());
                quesIndex = String.valueOf(question.getIndex());// 这里应该拿试题序号，而不是试题位置
                // The stored answer fills the question only when the question has no user answer
                // yet, so an answer already on the Question is kept.
                if (listener.getAnswer(questionId) != null) {// 如果有答案
                    if (StringUtil.isEmpty(question.getUserAnswer())) {// 检查是否有选择答案
                        QuestionAnswer answer = listener.getAnswer(questionId);
                        question.setUserAnswer(answer.getUserAnswer());
                    }
                }
            }
        }
    }

    /**
     * Each call appends a full set of panels in this order, which is their top-to-bottom order on
     * screen; a null question adds nothing.
     */
    public void showQuestion(Question question) {
        if (question != null) {
            addDeleteErrorBar();// 删除错题按钮
            addQuestionStem(question, questionSequence);// 短文（选填）
            addQuestionContent(question, questionSequence);
            addOptions(question);// 选项或主观题
            addAnalysisPanel(question);// 试题分析
            applyStemVisibility(question);
        }
    }

    /**
     * The stem comes from the question's own stem content or, when that is empty, from the parent
     * question fetched by ExamService. Either way it is prefixed with the detail index, so index 3
     * gives "3. " before the text. It starts hidden, with a toggle button added right below it.
     */
    private void addQuestionStem(Question question, QuestionDetail qDetail) {
        if (shouldShowStem(fromSource, question)) {
            stemPanel = new QuestionContentPanel(getActivity());
            String stem;
            if (StringUtil.isEmpty(question.getStemContent())) {
                Question parent = ExamService.getQuestion(question.getParentId());
                stem = parent.getContent();
                stemPanel.setContent(qDetail.getIndex() + ". " + stem);
            } else {
                stem = question.getStemContent();
                stemPanel.setContent(qDetail.getIndex() + ". " + stem);
            }
            stemPanel.setVisibility(View.GONE);
            container.addView(stemPanel);
            // 设置按钮属性
            toggleButton = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 20, 20, 20);
            toggleButton.setLayoutParams(params);
            toggleButton.setPadding(40, 20, 40, 20);
            toggleButton.setBackgroundResource(R.drawable.exam_undo_button);
            toggleButton.setTextColor(getResources().getColor(R.color.exam_text_color));
            toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            toggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (stemPanel.getVisibility() == View.VISIBLE) {
                        stemPanel.setVisibility(View.GONE);
                        toggleButton.setText("显示题干");
                    } else {
                        stemPanel.setVisibility(View.VISIBLE);
                        toggleButton.setText("隐藏题干");
                    }
                }
            });
            // The label follows the panel's visibility. The panel was just set GONE, so the label
            // starts with the text used for a hidden stem.
            toggleButton.setText((stemPanel.getVisibility() == View.VISIBLE ? "隐藏题干" : "显示题干"));
            container.addView(toggleButton);
        }
    }

    /**
     * Only acts once addQuestionStem has built a stem. toggleButton is created in the same branch,
     * so it is set whenever stemPanel is.
     */
    public void setStemVisible(boolean visible) {
        if (stemPanel != null) {
            stemPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            toggleButton.setText(visible ? "隐藏题干" : "显示题干");
        }
    }

    /**
     * Uses the sub-index when a stem is shown outside quiz modes, and the main index otherwise.
     * For example, a PRACTICE child question with a parent id other than "0" shows its sub-index.
     * Any exception, such as a null detail record, is logged and the content panel is skipped.
     */
    private void addQuestionContent(Question question, QuestionDetail qDetail) {
        try {
            contentPanel = new QuestionContentPanel(getActivity());
            // 有短文且非测试模式时用子序号显示，其他情况用序号显示
            if (shouldShowStem(fromSource, question) && !ExamModes.isQuizMode(fromSource)) {
                contentPanel.setContent(qDetail.getSubIndex()
                        + ". " + question.getContent());
            } else {
                contentPanel.setContent(qDetail.getIndex()
                        + ". " + question.getContent());
            }
            container.addView(contentPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for questions with options, since the subjective panel is only built when the option
     * list is empty or null.
     */
    public QuestionAnswer getSubjectiveAnswer() {
        return subjectivePanel != null ? subjectivePanel.getZhuGuanUserAnswer() : null;
    }

    public boolean isSubjectiveSubmitted() {
        return isSubjectiveSubmitted;
    }

    /**
     * 选项或主观题
     */
    @SuppressWarnings("unchecked")
    private void addOptions(Question question) {
        // A null option list counts as zero, so the question gets the subjective panel.
        List<?> options = question.getOptions();
        int size = options == null ? 0 : options.size();
        if (size > 0) {// 有选项，是选择题
            // 选项布局
            optionPanel = OptionPanel.newInstance(context, Integer.parseInt(quesIndex));
            optionPanel.setData((ArrayList) options, quesIndex,
                    question.getUserAnswer(), question.getRightAnswer(), isReadOnly);
            optionPanel.setOptionPanelListener(optionListener);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Child questions (parent id other than "0") outside read-only mode get the
            // parent_little_panel_height bottom margin; all others get option_bottom_margin.
            if (!"0".equals(question.getParentId()) && !isReadOnly) {
                params1.bottomMargin = getResources().getDimensionPixelSize(R.dimen.parent_little_panel_height);
                container.addView(optionPanel, params1);
            } else {
                params1.bottomMargin = getResources().getDimensionPixelSize(R.dimen.option_bottom_margin);
                container.addView(optionPanel, params1);
            }
        } else if (size == 0) {// 主观题
            // The flag is set as soon as the subjective panel is built, not when the user submits.
            // It gates the save in setUserVisibleHint and is passed into buildUserAnswer.
            isSubjectiveSubmitted = true;
            subjectivePanel = new SubjectivePanel(context);
            subjectivePanel.init(doQuestionMode, this.listener);
            subjectivePanel.setQuestion(question, listener.getAnswer(questionId));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 10;
            container.addView(subjectivePanel, params);
        }
    }

    /**
     * With a stem shown, the panel gets the parent_little_panel_height bottom margin; otherwise it
     * is added with the container's default params. Its starting visibility comes from
     * analysisVisible.
     */
    private void addAnalysisPanel(Question question) {
        // 试题分析
        analysisPanel = new AnalysisPanel(context);
        analysisPanel.setQuestion(question);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams

                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.parent_little_panel_height);
        if (shouldShowStem(fromSource, question)) {
            container.addView(analysisPanel, params);
        } else {
            container.addView(analysisPanel);
        }
        if (analysisVisible)
            analysisPanel.setVisibility(View.VISIBLE);
        else
            analysisPanel.setVisibility(View.GONE);
    }

    private void applyStemVisibility(Question question) {
        if (shouldShowStem(fromSource, question)) {
        }
    }

    /**
     * 增加删除错题按钮
     */
    private void addDeleteErrorBar() {

        // Only READ and READ_ERROR sources get the bar. It is inflated without a parent, so
        // rootParams pin it to the root's bottom. The scroll view is then anchored above it by
        // root_view_delete_error_ques, which must be the id of the inflated layout's root.
        if (ExamModes.isReadMode(fromSource)) {
            deleteErrorBar = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.view_delete_error_ques, null);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootParams.topMargin = 5;
            rootParams.bottomMargin = 5;
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(deleteErrorBar, rootParams
            );
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollParams.addRule(RelativeLayout.ABOVE, R.id.root_view_delete_error_ques);
            scrollView.setLayoutParams(scrollParams);
            TextView deleteTv = (TextView) deleteErrorBar.findViewById(R.id.tv_delete_error_ques);
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener !=null) {
                        listener.onDeleteErrorClicked(questionId);
                    }
                }
            });
        }

    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (listener != null) {
                if (isVisibleToUser) {
                    wasUserVisible = true;
                    listener.onQuestionShown(questionId);
                } else {
                    if (wasUserVisible) {
                        listener.onQuestionHidden(questionId);
                        wasUserVisible = false;
                        if (doQuestionMode == 256) {
                            // 在页面切换时保存主观题答案
                            if (isSubjectiveSubmitted && subjectivePanel != null) {
                                QuestionAnswer zhuguan = subjectivePanel.getZhuGuanUserAnswer();
                                // 作答了，保存作答结果
                                if (zhuguan != null && !StringUtil.isEmpty(zhuguan.getUserAnswer())) {
                                    question.setUserAnswer(zhuguan.getUserAnswer());
                                }
                                listener.onAnswerChanged(zhuguan, false);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The question id is set only when a user answer exists, built by QuestionTextHelper from
     * index, right answer, user answer, type id and part id. An empty answer gives a
     * QuestionAnswer without it.
     */
    private QuestionAnswer buildUserAnswer(Question question) {
        QuestionAnswer answer = new QuestionAnswer(question.getExamPaperStrId(), question.getRightAnswer(), question.getUserAnswer(), isSubjectiveSubmitted);
        if (StringUtil.isNotEmpty(question.getUserAnswer())) {
            answer.setQuestionId(QuestionTextHelper.buildQuestionId(question.getIndex(),
                    question.getRightAnswer(), question.getUserAnswer(), question.getTypeId(), question.getPartId()));
        }

        return answer;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * 是否显示短文
     *
     * @param fromSource 来源模式
     * @param question   当前试题
     */
    public boolean shouldShowStem(int fromSource, Question question) {
        if (ExamModes.isQuizMode(fromSource)) {// 测试模式判断短文内容
            return ExamUtil.hasText(question.getStemContent());
        } else {
            return ExamUtil.hasText(question.getParentId()) && !"0".equals(question.getParentId());
        }
    }

    /**
     * Implemented by the host. getQuestion, getQuestionDetail and getAnswer are called while
     * loading, and onAnswerChanged on each choice and on hide in mode 256. onQuestionShown and
     * onQuestionHidden follow visibility changes, and onDeleteErrorClicked comes from the delete
     * bar.
     */
    public interface Callback {
        void onDataChanged();

        /**
         * 答案改变
         */
        void onAnswerChanged(QuestionAnswer userAnswer, boolean isRight);

        void onQuestionShown(String questionId);

        void onQuestionHidden(String questionId);

        Question getQuestion(String questionId);

        QuestionAnswer getAnswer(String questionId);

        void onDeleteErrorClicked(String questionId);

        QuestionDetail getQuestionDetail(String examPaperStrId);
    }
}
