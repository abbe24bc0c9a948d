/*
 * Draws one colored number cell per question in a six-column grid. Callers supply the question
 * order, a map from question id to QuestionDetail for the printed number, and id lists for done,
 * right and wrong questions. Every update discards all cells and rebuilds them from these lists,
 * and a tap reports the cell's position in the order list.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 答题卡的题号格：答对绿、答错红、已做蓝、未做灰，点题号回调其位置
 */
public class AnswerCardView extends GridLayout {
	public interface AnswerCardItemListener {
		void onItemClick(int index);
	}

	private AnswerCardItemListener listener;
	/**
	 * Keyed by question id. When the map is missing or has no entry for an id, that cell shows its
	 * position plus one.
	 */
	private HashMap<String, QuestionDetail> details;
	/**
	 * Starts empty, so a rebuild before an order list is set draws no cells.
	 */
	private ArrayList<String> all = new ArrayList<String>();
	private ArrayList<String> done;
	private ArrayList<String> right;
	private ArrayList<String> error;

	public AnswerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(6);
	}

	public void setShowMode(int mode) {
	}

	public void setAnswerCardItemListener(AnswerCardItemListener listener) {
		this.listener = listener;
	}

	public void setQuestionArrays(HashMap<String, QuestionDetail> details) {
		this.details = details;
	}

	public void setPaperParts(ArrayList<Question> parts) {
	}

	public void setShowPerPartScore(boolean show) {
	}

	public void setAllExamQuestionIds(ArrayList<String> ids) {
		all = ids;
	}

	public void showAnswerCard(int paperId, ArrayList<String> all, ArrayList<String> done, ArrayList<String> right,
			ArrayList<String> error) {
		this.all = all;
		this.right = right;
		this.error = error;
		// The lists must be stored before the rebuild, because the rebuild reads them.
		updateDoneQuestions(done, true);
	}

	/**
	 * Rebuilds the whole grid. The cost grows with the number of questions times the list sizes,
	 * since each has() call is a linear search.
	 */
	public void updateDoneQuestions(ArrayList<String> done, boolean sizeChanged) {
		this.done = done;
		removeAllViews();
		for (int i = 0; i < all.size(); i++) {
			String id = all.get(i);
			QuestionDetail detail = details == null ? null : details.get(id);
			TextView cell = new TextView(getContext());
			cell.setText(String.valueOf(detail == null ? i + 1 : detail.getIndex()));
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.WHITE);
			cell.setPadding(24, 16, 24, 16);
			// Right takes precedence over wrong, and wrong over done. For example, an id in both
			// right and done gets the right color.
			cell.setBackgroundColor(has(right, id) ? 0xFF43A047 : has(error, id) ? 0xFFE53935
					: has(done, id) ? 0xFF1E88E5 : 0xFF9E9E9E);
			final int index = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// index is the position in the order list, not the printed number. A listener
					// must be set before any cell is tapped.
					listener.onItemClick(index);
				}
			});
			LayoutParams params = new LayoutParams();
			params.setMargins(8, 8, 8, 8);
			addView(cell, params);
		}
	}

	private static boolean has(ArrayList<String> ids, String id) {
		// A null list counts as containing nothing.
		return ids != null && ids.contains(id);
	}
}
