/*
 * Builds the pages of the exam screen, one question per page in the order of ids, with each
 * question looked up in map. Each page reads and writes the answer state held on ExamActivity:
 * typed answers in shortAnswerMap, chosen option positions in optionSelectAnswerMap, and earlier
 * results in questionResults. Every change is stored there first and then announced to the handler
 * with MSG_ANSWER_CHANGED. The page the pager settles on is kept as currentView.
 */
package com.obdera.jianshe.phone.exam.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionOption;
import com.obdera.jianshe.phone.exam.entity.QuestionResult;
import com.obdera.jianshe.phone.exam.ui.ExamActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 做题页：一页一题。选择题用选项列表，其他题用文本框作答；答案和解析在显示答案或复习时出现
 */
public class QuestionPagerAdapter extends PagerAdapter {
	/** 作答变化时发给taskHandler的消息 */
	public static final int MSG_ANSWER_CHANGED = 3;
	private final ArrayList<String> ids;
	private final ExamActivity activity;
	private final HashMap<String, Question> map;
	private final Handler handler;
	private View currentView;

	public QuestionPagerAdapter(ArrayList<String> ids, ExamActivity activity, HashMap<String, Question> map,
			String siteCourseId, String paperId, Handler handler) {
		this.ids = ids;
		this.activity = activity;
		this.map = map;
		this.handler = handler;
	}

	/**
	 * 选中的序号换成选项字母，如[0, 2]为"AC"
	 */
	public static String toAnswer(Question q, List<Integer> selected) {
		StringBuilder sb = new StringBuilder();
		for (int i : selected) {
			// Letters follow the order of selected. Each index must lie within the option list, or
			// get throws.
			sb.append(q.getOptions().get(i).getQuesOption());
		}
		return sb.toString();
	}

	public View getCurrentView() {
		return currentView;
	}

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Updated each time the pager reports its primary page, so getCurrentView gives the page
		// on screen.
		currentView = (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(activity).inflate(R.layout.exam_question_page, container, false);
		final String id = ids.get(position);
		final Question q = map.get(id);
		((TextView) page.findViewById(R.id.questionContent)).setText(Html.fromHtml((position + 1) + ". " + q.getContent()));
		String answer = "正确答案：" + q.getRightAnswer();
		for (int i = 0; activity.questionResults != null && i < activity.questionResults.size(); i++) {
			QuestionResult r = activity.questionResults.get(i);
			if (id.equals(r.getQuestionId())) {
				// Each result whose question id matches adds its own line. answerResult 1 adds the
				// correct mark, 0 adds the wrong mark, and any other value adds no mark.
				answer += "\n您的答案：" + r.getUserAnswer() + (r.getAnswerResult() == 1 ? "（正确）" : r.getAnswerResult() == 0 ? "（错误）" : "");
			}
		}
		TextView answerView = (TextView) page.findViewById(R.id.answerLayout);
		TextView resolveView = (TextView) page.findViewById(R.id.resolveLayout);
		answerView.setText(answer);
		resolveView.setText(Html.fromHtml("解析：" + q.getAnalysis()));
		// When cmd is 1, answer and analysis show on every page; otherwise they show only on the
		// page at showSelectedIndex.
		int shown = activity.cmd == 1 || activity.showSelectedIndex == position ? View.VISIBLE : View.GONE;
		answerView.setVisibility(shown);
		resolveView.setVisibility(shown);
		final ListView list = (ListView) page.findViewById(R.id.question_opions_list);
		EditText edit = (EditText) page.findViewById(R.id.shortAnswer);
		// A question with no options is answered in the text box, and the option list is hidden.
		if (q.getOptions().isEmpty()) {
			list.setVisibility(View.GONE);
			edit.setText(activity.shortAnswerMap.get(id));
			// Input is locked when cmd is 1, the same case that shows answers on every page.
			edit.setEnabled(activity.cmd != 1);
			// The watcher is attached after the saved text is filled in, so restoring the text
			// does not report a change.
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					activity.onShortAnswerChanged(s.toString());
					// Sent on every edit, so the handler hears about each keystroke.
					handler.sendEmptyMessage(MSG_ANSWER_CHANGED);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		} else {
			edit.setVisibility(View.GONE);
			// Type id "2" allows several options; any other type allows one.
			boolean multiple = "2".equals(q.getTypeId());
			ArrayList<String> labels = new ArrayList<String>();
			for (QuestionOption option : q.getOptions()) {
				// Concatenation turns the Spanned returned by fromHtml into plain text, so labels
				// keep the text but lose the HTML styling.
				labels.add(option.getQuesOption() + ". " + Html.fromHtml(option.getQuesValue()));
			}
			list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
			list.setAdapter(new ArrayAdapter<String>(activity, multiple ? android.R.layout.simple_list_item_multiple_choice
					: android.R.layout.simple_list_item_single_choice, labels));
			List<Integer> selected = activity.optionSelectAnswerMap.get(id);
			for (int i = 0; selected != null && i < selected.size(); i++) {
				// Restores saved positions. The click listener is attached only afterwards, so
				// restoring sends no message.
				list.setItemChecked(selected.get(i), true);
			}
			list.setEnabled(activity.cmd != 1);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
					ArrayList<Integer> checked = new ArrayList<Integer>();
					// Reads all check states after the tap instead of using the tapped position,
					// so the stored list is the full set in ascending order. For example, options
					// 0 and 2 checked give [0, 2], which toAnswer turns into those two options'
					// letters.
					SparseBooleanArray states = list.getCheckedItemPositions();
					for (int i = 0; i < q.getOptions().size(); i++) {
						if (states.get(i)) {
							checked.add(i);
						}
					}
					if (checked.isEmpty()) {
						// A question with nothing checked is removed rather than stored as an
						// empty list, so a missing entry means no answer.
						activity.optionSelectAnswerMap.remove(id);
					} else {
						activity.optionSelectAnswerMap.put(id, checked);
					}
					handler.sendEmptyMessage(MSG_ANSWER_CHANGED);
				}
			});
		}
		// The page is added to the container here, because the pager only keeps the returned
		// object and removes it again in destroyItem.
		container.addView(page);
		return page;
	}
}
