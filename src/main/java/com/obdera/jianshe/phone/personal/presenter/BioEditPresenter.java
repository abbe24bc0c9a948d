/*
 * Watches an edit field, keeps a counter showing its current length against MAX, and checks the
 * trimmed text before it is saved.
 */
package com.obdera.jianshe.phone.personal.presenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.widget.ToastUtil;

/**
 * 简介输入：显示字数，清空，保存前检查
 */
public class BioEditPresenter implements TextWatcher {
	static final int MAX = 30;
	private final Context context;
	private final EditText editText;
	private final TextView counter;

	public BioEditPresenter(Context context, EditText editText, View clear, TextView counter) {
		this.context = context;
		this.editText = editText;
		this.counter = counter;
		editText.addTextChangedListener(this);
		// Called once here so the counter shows the starting length, for example "0/30", before
		// any edit happens.
		afterTextChanged(editText.getText());
	}

	public void onClear() {
		editText.setText("");
	}

	public boolean isValid() {
		// Validation counts the trimmed length while the counter shows the raw length, so "  ab  "
		// displays 6/30 but validates as 2.
		int n = editText.getText().toString().trim().length();
		if (n == 0 || n > MAX) {
			// Empty input and input longer than MAX each get their own toast and return false.
			ToastUtil.show(context, n == 0 ? "请输入内容" : "不能超过" + MAX + "个字");
			return false;
		}
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		counter.setText(s.length() + "/" + MAX);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
