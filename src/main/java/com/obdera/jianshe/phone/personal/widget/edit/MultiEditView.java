/*
 * Builds a vertical form with two password rows, labelled for the old and the new password,
 * followed by a confirm label on a button background. Each row is an Item holding a label, a
 * masked field and a trailing unit text. Callers reach the rows with getItem(0) or getItem(1) and
 * may overwrite their texts; passing null keeps the current text.
 */
package com.obdera.jianshe.phone.personal.widget.edit;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;

/**
 * 两项输入（修改密码：原密码、新密码）和确定按钮；传入null的文字保留默认
 */
public class MultiEditView {
	public static class Item {
		public EditText editText;
		TextView label;
		TextView unit;

		Item(Context context, LinearLayout parent, String labelText) {
			LinearLayout row = new LinearLayout(context);
			label = new TextView(context);
			label.setText(labelText);
			editText = new EditText(context);
			// The password variation masks typed characters, and it only takes effect when
			// combined with TYPE_CLASS_TEXT.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			unit = new TextView(context);
			row.addView(label);
			// A width of 0 with weight 1 lets the field take whatever row width the label and the
			// unit leave over.
			row.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(unit);
			parent.addView(row);
		}

		private static void set(TextView view, CharSequence text) {
			if (text != null) {
				view.setText(text);
			}
		}

		public void setLabel(CharSequence text) {
			set(label, text);
		}

		public void setHint(CharSequence text) {
			if (text != null) {
				editText.setHint(text);
			}
		}

		public void setValue(CharSequence text) {
			set(editText, text);
		}

		public void setUnit(CharSequence text) {
			set(unit, text);
		}
	}

	private final LinearLayout root;
	private final Item[] items;
	private final TextView confirm;

	public MultiEditView(Context context) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		items = new Item[] { new Item(context, root, "原密码"), new Item(context, root, "新密码") };
		confirm = new TextView(context);
		confirm.setText("确定");
		confirm.setPadding(20, 20, 20, 20);
		confirm.setBackgroundResource(R.drawable.registe_btn_blue);
		root.addView(confirm);
	}

	public View getConfirmButton() {
		return confirm;
	}

	public Item getItem(int index) {
		// Only indexes 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
		return items[index];
	}

	public View getView() {
		return root;
	}
}
