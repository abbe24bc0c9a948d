/*
 * Wraps one EditText in a white frame, which sits inside an outer container, with both stretched
 * to full width. Callers get the field to read or fill, and the outer view to add to a layout.
 */
package com.obdera.jianshe.phone.personal.widget.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 单项资料的输入框
 */
public class SingleEditView {
	private final LinearLayout root;
	private final EditText editText;

	public SingleEditView(Context context) {
		root = new LinearLayout(context);
		LinearLayout frame = new LinearLayout(context);
		frame.setBackgroundColor(Color.WHITE);
		editText = new EditText(context);
		frame.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getEditText() {
		return editText;
	}

	public View getView() {
		return root;
	}
}
