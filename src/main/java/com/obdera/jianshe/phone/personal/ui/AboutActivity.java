/*
 * Shows either the about text or the FAQ text on one scrolling page.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.R;

/**
 * 关于我们或常见问题，由extra "setting"（about/question）决定
 */
public class AboutActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other value, or a missing extra, falls back to the about page.
		boolean question = "question".equals(getIntent().getStringExtra("setting"));
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setText(question ? R.string.personal_question_text : R.string.personal_about_text);
		// Wrapped in a ScrollView so text longer than the screen can scroll.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setPage(question ? "常见问题" : "关于我们", scroll);
	}
}
