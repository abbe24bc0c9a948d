/*
 * Binds an icon so each click flips its selected state, showing the password as plain text while
 * selected and masked otherwise.
 */
package com.obdera.jianshe.phone.login.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 点击图标切换密码明文/密文显示
 */
public class PasswordToggle {

	public PasswordToggle(Context context) {
	}

	public void bind(final ImageView toggle, final EditText pwd) {
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle.setSelected(!toggle.isSelected());
				pwd.setTransformationMethod(toggle.isSelected() ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				// Moves the cursor back to the end of the text after the transformation changes.
				pwd.setSelection(pwd.getText().length());
			}
		});
	}
}
