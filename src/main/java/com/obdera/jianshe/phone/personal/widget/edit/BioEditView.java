/*
 * Stacks a field of at least four lines, a clear label and a counter label, and only hands them
 * out. No behaviour is wired here, so the caller must attach the clear click, the counting and any
 * limit through the getters, and must add getView to its own layout.
 */
package com.obdera.jianshe.phone.personal.widget.edit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 简介输入：多行输入框、清空按钮和字数
 */
public class BioEditView {
	private final LinearLayout root;
	private final EditText editText;
	private final TextView clear;
	private final TextView counter;

	public BioEditView(Context context) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(context);
		editText.setMinLines(4);
		clear = new TextView(context);
		clear.setText("清空");
		counter = new TextView(context);
		root.addView(editText);
		root.addView(clear);
		root.addView(counter);
	}

	public EditText getEditText() {
		return editText;
	}

	public View getClearButton() {
		return clear;
	}

	public TextView getCounterView() {
		return counter;
	}

	public View getView() {
		return root;
	}
}
