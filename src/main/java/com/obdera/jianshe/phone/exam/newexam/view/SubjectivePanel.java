/*
 * Text box for a written answer, prefilled from a saved answer and read back as a QuestionAnswer.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.jianshe.phone.exam.newexam.ui.question.QuestionFragment;

/**
 * 主观题作答框，只读模式下不能编辑
 */
public class SubjectivePanel extends EditText {
	private Question question;

	public SubjectivePanel(Context context) {
		super(context);
		setHint("请输入答案");
		setMinLines(4);
		setGravity(Gravity.TOP);
	}

	public void init(int doQuestionMode, QuestionFragment.Callback callback) {
		// Editable only when doQuestionMode is 256; any other mode disables it.
		setEnabled(doQuestionMode == 256);
	}

	public void setQuestion(Question question, QuestionAnswer saved) {
		this.question = question;
		// When there is no saved answer, the current text stays as it is.
		if (saved != null) {
			setText(saved.getUserAnswer());
		}
	}

	public QuestionAnswer getZhuGuanUserAnswer() {
		// setQuestion must run before this. Surrounding spaces are trimmed from the typed text.
		return new QuestionAnswer(question.getExamPaperStrId(), question.getRightAnswer(), getText().toString().trim(),
				true);
	}
}
