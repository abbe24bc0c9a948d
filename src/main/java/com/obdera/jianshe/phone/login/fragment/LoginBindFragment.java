/*
 * Shows a login form with the phone and verification rows hidden, checks name and password
 * locally, then hands them to a LoginRequester that reports back through the handler. When the
 * name field loses focus, a remote name check runs if a network is available. userName and userPsw
 * are shared by the focus listeners and attemptLogin. Every helper they use is built in
 * onCreateView, so no listener may fire before it.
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
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.faq.ui.widget.RequestCallback;
import com.obdera.jianshe.phone.login.check.LoginInfoChecker;
import com.obdera.jianshe.phone.login.helper.LoadingDialog;
import com.obdera.jianshe.phone.login.helper.LoginRequester;
import com.obdera.jianshe.phone.login.widget.LoginFormView;

public class LoginBindFragment extends Fragment {

	private final String logTag = "LoginBindingFragment";

	LinearLayout layout;

	LoginFormView formView;
	private LoadingDialog tipHelper;
	private LoginRequester requester;
	private LoginInfoChecker checker;

	/**
	 * Built without a Looper, so it runs on the thread that creates the fragment; the requester
	 * posts its result codes here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only 10000 starts the timer; codes other than these two are ignored and leave the
			// loading dialog open.
			case 10000:
				tipHelper.dismiss();
				startRequestTimer();
				break;
			case 10001:
				tipHelper.dismiss();
				break;
			}
		};
	};

	private String userName, userPsw;
	private OnFocusChangeListener userNameFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			userName = formView.getUserName();
			if (!hasFocus) {
				if (userName.equals("") || userName == null) {
					tipHelper.showTip(R.string.login_input_username,
							formView.getUserNameLine());
				} else {
					// With no network the remote check is skipped and no tip appears.
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						checker.init(getActivity(), userName);
						checker.checkUserName(requestCallback);
					}
				}
			}
		}
	};

	private OnFocusChangeListener userPswFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			userPsw = formView.getUserPsw();
		}
	};

	private OnClickListener bindClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptLogin();
		}
	};

	private RequestCallback<String> requestCallback = new RequestCallback<String>() {

		@Override
		public void onSuccess(String result) {
			// Any reply other than "-2", including an empty one, shows the username error tip;
			// "-2" shows nothing.
			if (!"-2".equals(result)) {
				try {
					tipHelper.showTip(R.string.login_error_username,
							formView.getUserNameLine());
				} catch (BadTokenException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure() {
			com.obdera.frame.log.Logger.log(logTag, "http request fail!");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = new LinearLayout(getActivity());

		formView = new LoginFormView(getActivity());
		tipHelper = new LoadingDialog(getActivity());
		requester = new LoginRequester(getActivity(), handler);
		checker = new LoginInfoChecker(getActivity());

		formView.setUserNameFocusListener(userNameFocusListener);
		formView.setUserPswFocusListener(userPswFocusListener);
		formView.setSubmitClickListener(bindClickListener);

		formView.hidePhoneView();
		formView.hideVerifyView();
		layout.addView(formView);

		return layout;
	}

	private void attemptLogin() {
		userName = formView.getUserName();
		userPsw = formView.getUserPsw();

		// The name is checked before the password, so an empty form tips and focuses only the name
		// field.
		if (userName == null || userName.equals("")) {
			formView.focusUserName();
			tipHelper.showTip(R.string.login_input_username,
					formView.getUserNameLine());
		} else {
			if (userPsw == null || userPsw.equals("")) {
				formView.focusUserPsw();
				tipHelper.showTip(R.string.login_input_password,
						formView.getUserPswLine());
			} else {
				// The loading dialog is shown before the request so the handler's dismiss has
				// something to close; without network only a toast appears and no request is sent.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					tipHelper.showLoading("正在登录...");
					requester.setUserInfo(userName, userPsw);
					requester.request();
				} else
					ToastUtil.show(getActivity(), "请连接网络");

			}
		}
	}

	private void startRequestTimer() {
		AnalysisThread timer = ((ModelApplication) getActivity().getApplication()).getAnalysisThread();
		// 120000 ms is two minutes; delay and parameter are set on the shared thread before start.
		timer.setDelay(120000L);
		timer.setParam(AppSettings.getInstance().getAnalysisParam());
		timer.start();
	}
}
