/*
 * Asking screen for the current course. It adds a required title field, uses the session course id
 * as the board id, and marks the submission for SubmitService with code "2" and a Chapter whose
 * chapter id and name are empty.
 */
package com.obdera.jianshe.phone.faq.ui;

import android.content.Intent;
import android.widget.EditText;

import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.base.FaqAskActivity;
import com.obdera.jianshe.phone.faq.bean.Chapter;
import com.obdera.jianshe.phone.faq.bean.Question;

/**
 * 在当前课程下提问
 */
public class FaqCourseActivity extends FaqAskActivity {
	private EditText titleEdit;

	@Override
	protected String boardId() {
		return UserSession.getCourseId();
	}

	@Override
	protected void addFields() {
		titleEdit = new EditText(this);
		titleEdit.setHint("请输入标题");
		titleEdit.setSingleLine();
		root.addView(titleEdit);
	}

	@Override
	protected boolean fill(Question q, Intent intent) {
		// An empty title cancels the submission after a message, and the submit button stays
		// enabled.
		String title = titleEdit.getText().toString().trim();
		if (title.length() == 0) {
			ToastUtil.show(this, "请输入标题");
			return false;
		}
		q.setTitle(title);
		// The subject id comes from the launching Intent's "subjectId" extra and is null if the
		// caller did not set it.
		q.setSubjectId(getIntent().getStringExtra("subjectId"));
		intent.putExtra("code", "2");
		// The chapter id and name are empty, so only the course id carries meaning here.
		intent.putExtra("chapter", new Chapter(UserSession.getCourseId(), "", ""));
		return true;
	}
}
