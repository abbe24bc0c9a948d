/*
 * Asks a question about one exam item and takes all of its data from the launching Intent. The
 * board id comes from siteCourseID, the header from QNoPaperName and QNoName, and the question
 * source from QNo. fill builds the request params and hands them on through the result Intent.
 */
package com.obdera.jianshe.phone.faq.ui;

import android.content.Intent;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.api.FaqApi;
import com.obdera.jianshe.phone.faq.base.FaqAskActivity;
import com.obdera.jianshe.phone.faq.bean.Question;

import java.util.HashMap;

/**
 * 就一道试题提问
 */
public class FaqTopicActivity extends FaqAskActivity {
	@Override
	protected String boardId() {
		return getIntent().getStringExtra("siteCourseID");
	}

	@Override
	protected void addFields() {
		TextView header = new TextView(this);
		// The paper name and item name appear on two lines. A missing extra is joined in as the
		// text "null" rather than failing.
		header.setText(getIntent().getStringExtra("QNoPaperName") + "\n" + getIntent().getStringExtra("QNoName"));
		header.setPadding(20, 10, 20, 10);
		root.addView(header);
	}

	@Override
	protected boolean fill(Question q, Intent intent) {
		String name = getIntent().getStringExtra("QNoName");
		q.setTitle(name);
		q.setSourceId(getIntent().getStringExtra("QNo"));
		q.setSourceName(name);
		q.setSubjectId(UserSession.getSubjectId());
		// The type extra defaults to 1 both here and on the result Intent, so the two always
		// agree.
		HashMap<String, String> params = new FaqApi().buildParams(UserSession.getUserId(), UserSession.getUserName(),
				q, getIntent().getIntExtra("type", 1), boardId(), "");
		params.put("title", name);
		// 带Jy_url时提交到试题答疑接口
		params.put("Jy_url", "");
		intent.putExtra("type", getIntent().getIntExtra("type", 1));
		intent.putExtra("params", params);
		// Returns true unconditionally once the question fields and the params map are filled.
		return true;
	}
}
