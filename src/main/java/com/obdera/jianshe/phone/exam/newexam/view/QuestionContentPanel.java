/*
 * Shows question HTML with images loaded through HtmlImageGetter. A tap opens content with a table
 * in ShowImageActivity, or otherwise opens the first downloaded image in ImageZoomAct.
 */
package com.obdera.jianshe.phone.exam.newexam.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obdera.jianshe.phone.exam.newexam.util.HtmlImageGetter;
import com.obdera.jianshe.phone.exam.newexam.util.ImageZoomAct;
import com.obdera.jianshe.phone.exam.newexam.util.ShowImageActivity;

import java.io.File;

/**
 * 题干或题目内容（HTML，图片下载后显示）；点表格看原文，点图片看大图
 */
public class QuestionContentPanel extends TextView implements View.OnClickListener {
	private String content;
	private HtmlImageGetter imageGetter;

	public QuestionContentPanel(Context context) {
		super(context);
		setTextSize(16);
		setOnClickListener(this);
	}

	public void setContent(String html) {
		content = html;
		// A new getter is created for each content, and onClick reads its cached paths.
		imageGetter = new HtmlImageGetter(getContext(), this);
		setText(Html.fromHtml(html, imageGetter, null));
	}

	@Override
	public void onClick(View v) {
		// setContent must run before any tap. Content containing a table always opens the full
		// view, even if it also has images.
		if (content.contains("<table")) {
			getContext().startActivity(new Intent(getContext(), ShowImageActivity.class).putExtra("content", content));
			return;
		}
		// Opens only the first path whose file exists, so a tap does nothing when no image is on
		// disk.
		for (String path : imageGetter.getCachedPaths()) {
			if (new File(path).exists()) {
				getContext().startActivity(new Intent(getContext(), ImageZoomAct.class).putExtra("path", path));
				return;
			}
		}
	}
}
