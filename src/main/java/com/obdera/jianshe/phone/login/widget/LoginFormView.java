/*
 * Builds the shared registration and binding form from a layout and gives the host screen its four
 * fields, their underline views, focus setters and hide switches. The send-code button checks the
 * phone format and asks the server to send a code to that number. On success it passes the
 * returned code to VerifyCodeChecker, so a later isValid call can compare against it. The getters
 * return the raw field text, so trimming and validation are left to the caller.
 */
package com.obdera.jianshe.phone.login.widget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.login.check.VerifyCodeChecker;
import com.obdera.jianshe.phone.login.helper.LoginRequester;

/**
 * 注册/绑定共用的表单：用户名、密码、手机号（可获取验证码）、验证码与提交按钮
 */
public class LoginFormView extends LinearLayout {
	private final EditText nameEdit, pswEdit, phoneEdit, verifyEdit;

	public LoginFormView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(32, 16, 32, 16);
		// The layout must define every id looked up below, or the fields end up null.
		inflate(context, R.layout.login_form_view, this);
		nameEdit = (EditText) findViewById(R.id.form_user_name);
		pswEdit = (EditText) findViewById(R.id.form_psw);
		phoneEdit = (EditText) findViewById(R.id.form_phone);
		verifyEdit = (EditText) findViewById(R.id.form_verify);
		findViewById(R.id.form_send_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerifyCode();
			}
		});
	}

	/** 请服务器向手机号下发验证码，并记下供VerifyCodeChecker校验 */
	private void sendVerifyCode() {
		// Captured as final so the reply handler records the code against the number that was
		// actually sent, even if the field changes while the request is pending.
		final String phone = getUserPhone();
		// An invalid number stops here with a toast, and no request is sent.
		if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.show(getContext(), R.string.register_phonenum_error);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		LoginRequester.post("LOGIN_SENDCODE_INTERFACE", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject o = LoginRequester.parse(response);
				if ("1".equals(o.optString("code"))) {
					// Stored together with the captured phone, because isValid later requires both
					// to match.
					VerifyCodeChecker.issue(phone, o.optString("verifyCode"));
					ToastUtil.show(getContext(), "验证码已发送");
				} else {
					// Shows the server's msg when present and the default text otherwise.
					ToastUtil.show(getContext(), o.optString("msg", "验证码发送失败"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(getContext(), "验证码发送失败");
			}
		});
	}

	public String getUserName() {
		return nameEdit.getText().toString();
	}

	public String getUserPsw() {
		return pswEdit.getText().toString();
	}

	public String getUserPhone() {
		return phoneEdit.getText().toString();
	}

	public String getUserVerify() {
		return verifyEdit.getText().toString();
	}

	/**
	 * These underline views serve as anchors, for example for LoadingDialog.showTip to place a
	 * hint under a field.
	 */
	public View getUserNameLine() {
		return findViewById(R.id.form_name_line);
	}

	public View getUserPswLine() {
		return findViewById(R.id.form_psw_line);
	}

	public View getUserPhoneLine() {
		return findViewById(R.id.form_phone_line);
	}

	public View getUserVerLine() {
		return findViewById(R.id.form_verify_line);
	}

	public void setUserNameFocusListener(OnFocusChangeListener listener) {
		nameEdit.setOnFocusChangeListener(listener);
	}

	public void setUserPswFocusListener(OnFocusChangeListener listener) {
		pswEdit.setOnFocusChangeListener(listener);
	}

	public void setUserPhoneFocusListener(OnFocusChangeListener listener) {
		phoneEdit.setOnFocusChangeListener(listener);
	}

	public void setSubmitClickListener(OnClickListener listener) {
		findViewById(R.id.form_submit).setOnClickListener(listener);
	}

	public void hidePhoneView() {
		findViewById(R.id.form_phone_row).setVisibility(GONE);
		getUserPhoneLine().setVisibility(GONE);
	}

	public void hideVerifyView() {
		// Hides only the input and its line; getUserVerify still returns whatever text the field
		// holds.
		verifyEdit.setVisibility(GONE);
		getUserVerLine().setVisibility(GONE);
	}

	public void focusUserName() {
		nameEdit.requestFocus();
	}

	public void focusUserPsw() {
		pswEdit.requestFocus();
	}

	public void focusUserPhone() {
		phoneEdit.requestFocus();
	}

	public void focusUserVerify() {
		verifyEdit.requestFocus();
	}
}
