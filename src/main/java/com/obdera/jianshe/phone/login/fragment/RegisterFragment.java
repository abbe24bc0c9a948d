/*
 * Shows the full form (name, password, phone, verification code), registers a new account and then
 * logs it in. attemptRegister validates the fields in order, stopping at the first failure with a
 * tip, and sends a RegisterInfo through RegisterRequester. Both requesters post to one handler, so
 * a register success (20000) starts a login with the same credentials, and the login reply starts
 * the analysis thread. Leaving the name field runs a remote existence check whose reply sets
 * usernameExists.
 */
package com.obdera.jianshe.phone.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager.BadTokenException;
import android.widget.LinearLayout;

import com.obdera.frame.analysis.AnalysisThread;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.faq.ui.widget.RequestCallback;
import com.obdera.jianshe.phone.login.check.LoginInfoChecker;
import com.obdera.jianshe.phone.login.check.VerifyCodeChecker;
import com.obdera.jianshe.phone.login.entity.RegisterInfo;
import com.obdera.jianshe.phone.login.helper.LoadingDialog;
import com.obdera.jianshe.phone.login.helper.LoginRequester;
import com.obdera.jianshe.phone.login.helper.RegisterRequester;
import com.obdera.jianshe.phone.login.widget.LoginFormView;

public class RegisterFragment extends Fragment {

	LinearLayout layout;
	LoginFormView formView;
	private LoadingDialog tipHelper;

	private RegisterRequester registerRequester;

	private LoginInfoChecker usernameChecker;
	private VerifyCodeChecker verifyCodeChecker;

	/**
	 * Each remote name check sets it (true when the reply is "-2"). While it is true, attemptRegister
	 * skips every other check and only shows the exists tip.
	 */
	private boolean usernameExists = false;

	private LoginRequester requester;

	/**
	 * Both requesters post to this handler. 10000 and 10002 start the analysis timer without
	 * closing the dialog; 20000 closes it and logs the new user in; 20001 only closes it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10000:
				startRequestTimer();
				break;
			case 10002:
				startRequestTimer();
				break;

			case 20000:
				tipHelper.dismiss();
				// These are the values attemptRegister stored before sending, unless a focus
				// listener has since reread them from the form.
				requester.setUserInfo(userName, userPsw);
				requester.request();
				break;
			case 20001:
				tipHelper.dismiss();
				break;
			}
		};
	};

	private String userName, userPsw, userPhone, verifyCode;
	private OnFocusChangeListener userNameFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			userName = formView.getUserName();
			if (!hasFocus) {
				// An empty name gets a tip with no remote check; a non-empty name is checked only
				// when a network is available.
				if (userName.equals("") || userName == null) {
					tipHelper.showTip(R.string.login_input_username,
							formView.getUserNameLine());
				} else {
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						usernameChecker.init(getActivity(), userName);
						usernameChecker.checkUserName(requestCallback);
					}
				}
			}
		}
	};

	private OnFocusChangeListener userPswFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			userPsw = formView.getUserPsw();
			if (!hasFocus) {
				// Only emptiness is flagged on blur; the length rule is enforced in
				// attemptRegister.
				if (userPsw.equals("") || userPsw == null) {
					tipHelper.showTip(R.string.login_input_password,
							formView.getUserPswLine());
				}
			}
		}
	};

	private OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptRegister(v);
		}
	};

	private RequestCallback<String> requestCallback = new RequestCallback<String>() {

		@Override
		public void onSuccess(String result) {
			// Each successful reply overwrites the flag, so a later check of another name can
			// clear it; onFailure leaves it at its last value.
			usernameExists = "-2".equals(result);
			if (usernameExists) {
				try {
					tipHelper.showTip(R.string.login_error_exist,
							formView.getUserNameLine());
				} catch (BadTokenException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure() {
			// A failed check only shows a toast and does not block registration.
			tipHelper.showToast(R.drawable.course_labelsb,
					R.string.register_check_username);
		}
	};

	private OnFocusChangeListener userPhoneFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			userPhone = formView.getUserPhone();
			if (!hasFocus) {
				if (userPhone != null && userPhone.equals("")) {
				}
			}
		}
	};

	private OnFocusChangeListener emptyFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = new LinearLayout(getActivity());

		formView = new LoginFormView(getActivity());
		requester = new LoginRequester(getActivity(), handler);
		tipHelper = new LoadingDialog(getActivity());
		registerRequester = new RegisterRequester(getActivity(), handler);
		usernameChecker = new LoginInfoChecker(getActivity());
		verifyCodeChecker = new VerifyCodeChecker(getActivity());

		formView.setUserNameFocusListener(userNameFocusListener);
		formView.setUserPswFocusListener(userPswFocusListener);
		formView.setUserPhoneFocusListener(userPhoneFocusListener);
		formView.setSubmitClickListener(registerClickListener);

		layout.addView(formView);

		return layout;
	}

	/**
	 * 校验注册信息并发送注册请求
	 */
	private void attemptRegister(View v) {

		if (!usernameExists) {
			userName = formView.getUserName();
			if (userName == null || userName.equals("")) {
				formView.focusUserName();
				tipHelper.showTip(R.string.register_input_username,
						formView.getUserNameLine());
				return;
			} else if (userName.length() <= 3
					|| userName.length() > 20) {
				tipHelper.showTip(R.string.register_username_error,
						formView.getUserNameLine());
				return;
			}

			userPsw = formView.getUserPsw();
			if (userPsw == null || userPsw.equals("")) {
				formView.focusUserPsw();
				tipHelper.showTip(R.string.register_input_psw,
						formView.getUserPswLine());
				return;
			} else if (userPsw.length() < 6
					|| userPsw.length() > 15) {
				formView.focusUserPsw();
				tipHelper.showTip(R.string.register_password_error_rule,
						formView.getUserPswLine());
				return;
			}

			userPhone = formView.getUserPhone();
			if (userPhone == null || userPhone.equals("")) {
				formView.focusUserPhone();
				tipHelper.showTip(R.string.register_input_phonenum,
						formView.getUserPhoneLine());
				return;
			} else if (!StringUtil.isPhoneNumber(userPhone)) {
				formView.focusUserPhone();
				tipHelper.showTip(R.string.register_phonenum_error,
						formView.getUserPhoneLine());
				return;
			}

			verifyCode = formView.getUserVerify();
			if (verifyCode == null || verifyCode.equals("")) {
				formView.focusUserVerify();
				tipHelper.showTip(R.string.register_identify_node,
						formView.getUserVerLine());
				return;
			}

			// Runs only after both code and phone are known non-empty; the code is checked against
			// the phone entered above, and a mismatch shows a toast and stops.
			if (!verifyCodeChecker.isValid(verifyCode, userPhone)) {
				tipHelper
						.showToast(R.drawable.course_labelzy,
								R.string.register_identify_false);
				return;
			}

			// The token is handed over before the network check, so it is set even when no request
			// goes out.
			registerRequester.setWindowToken(v.getWindowToken());

			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				// Email is always sent as an empty string; only name, phone and password come from
				// the form.
				RegisterInfo info = new RegisterInfo();
				info.setEmail("");
				info.setUserName(userName);
				info.setPhone(userPhone);
				info.setPassword(userPsw);
				// The dialog stays open until the handler receives 20000 or 20001.
				tipHelper.showLoading("正在注册...");
				registerRequester.setRegisterInfo(info);
				registerRequester.request();
			} else {
				tipHelper.showToast(R.drawable.course_labelzy,
						R.string.global_no_internet);
			}
		} else {
			tipHelper.showTip(R.string.login_error_exist, formView.getUserNameLine());
		}

	}

	private void startRequestTimer() {
		AnalysisThread timer = ((ModelApplication) getActivity().getApplication()).getAnalysisThread();
		// 120000 ms is two minutes; delay and parameter are set before start.
		timer.setDelay(120000L);
		timer.setParam(AppSettings.getInstance().getAnalysisParam());
		timer.start();
	}

}
