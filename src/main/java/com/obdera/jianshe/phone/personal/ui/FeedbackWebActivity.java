/*
 * Opens the feedback screen: once TitleActivity's own onCreate has run, setPage receives the title
 * and a fresh FeedbackFragment to show as the page.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.personal.center.FeedbackFragment;

/**
 * 意见反馈，内容为FeedbackFragment
 */
public class FeedbackWebActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage("意见反馈", new FeedbackFragment());
	}
}
