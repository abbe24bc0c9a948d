/*
 * Shows the right answer, the user's answer and the analysis as a single HTML text.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.exam.entity.Question;

/**
 * 答案与解析
 */
public class AnalysisPanel extends TextView {
	public AnalysisPanel(Context context) {
		super(context);
	}

	public void setQuestion(Question q) {
		// The right answer and the analysis go into the HTML unescaped, so any tags in them are
		// rendered.
		setText(Html.fromHtml("正确答案：" + q.getRightAnswer() + "<br>您的答案："
				+ (StringUtil.isEmpty(q.getUserAnswer()) ? "未作答" : q.getUserAnswer()) + "<br>解析：" + q.getAnalysis()));
	}
}
