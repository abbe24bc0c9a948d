/*
 * Lists choice options as tappable rows and tracks the current answer as a string of letters.
 * setData builds the rows and sets the starting answer. Each tap changes the answer through
 * select, repaints the highlights with mark, and reports the answer and whether it equals the
 * right answer.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.exam.entity.QuestionOption;

import java.util.ArrayList;

/**
 * 选择题的选项；正确答案多于一个字母时为多选。只读时标出正确选项
 */
public class OptionPanel extends LinearLayout {
	public interface OptionPanelListener {
		void onOptionSelected(String choice, boolean isRight);
	}

	private OptionPanelListener listener;
	private String rightAnswer;
	/**
	 * Never null after setData, which turns a null user answer into an empty string.
	 */
	private String answer;

	private OptionPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public static OptionPanel newInstance(Context context, int index) {
		return new OptionPanel(context);
	}

	public void setOptionPanelListener(OptionPanelListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<QuestionOption> options, String quesIndex, String userAnswer, String rightAnswer,
			boolean readOnly) {
		this.rightAnswer = rightAnswer;
		answer = userAnswer == null ? "" : userAnswer;
		for (QuestionOption option : options) {
			final String letter = option.getQuesOption();
			TextView row = new TextView(getContext());
			row.setText(letter + ". " + Html.fromHtml(option.getQuesValue()));
			row.setTag(letter);
			row.setPadding(16, 24, 16, 24);
			if (readOnly) {
				// Correct letters are colored green, and the user's own letters still get the
				// highlight from mark.
				row.setTextColor(rightAnswer.contains(letter) ? 0xFF43A047 : Color.DKGRAY);
			} else {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(letter);
					}
				});
			}
			addView(row);
		}
		mark();
	}

	private void select(String letter) {
		// A right answer of one letter or less means single choice, so a tap replaces the answer.
		if (rightAnswer.length() <= 1) {
			answer = letter;
		} else if (answer.contains(letter)) {
			answer = answer.replace(letter, "");
		} else {
			// Example: with answer "C", tapping A gives "CA", which is sorted to "AC". Tapping C
			// again then gives "A".
			char[] letters = (answer + letter).toCharArray();
			java.util.Arrays.sort(letters);
			answer = new String(letters);
		}
		mark();
		// The check is exact string equality, which is why multi-choice answers are kept sorted. A
		// listener must be set before any tap.
		listener.onOptionSelected(answer, answer.equals(rightAnswer));
	}

	private void mark() {
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// Each row's tag is its letter, which setData assigns.
			row.setBackgroundColor(answer.contains((String) row.getTag()) ? 0xFFBBDEFB : Color.TRANSPARENT);
		}
	}
}
