/*
 * Inflates the course_tip layout once with no parent, so the caller attaches the returned view
 * wherever it is shown.
 */
package com.obdera.jianshe.phone.app.ui.widget.tip;

import android.content.Context;
import android.view.View;

import com.obdera.jianshe.phone.R;

/**
 * 课堂没有课程时的提示页（登录提示，tv_desc为说明文字）
 */
public class LoadingTipBuilder {
	private View view;

	public LoadingTipBuilder(Context context) {
		view = View.inflate(context, R.layout.course_tip, null);
	}

	public View getView() {
		return view;
	}
}
