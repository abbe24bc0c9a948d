/*
 * Drives the login flow. It validates the form, hands the credentials or a third-party result to
 * LoginRequester, and reacts to the messages that requester posts to the handler. Register and
 * bind forms replace the login fragment on the back stack, and the title and register link come
 * back when the stack empties.
 */
package com.obdera.jianshe.phone.login;

import java.io.Serializable;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.analysis.AnalysisThread;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.login.entity.LoginResult;
import com.obdera.jianshe.phone.login.fragment.LoginBindFragment;
import com.obdera.jianshe.phone.login.fragment.RegisterFragment;
import com.obdera.jianshe.phone.login.helper.LoadingDialog;
import com.obdera.jianshe.phone.login.helper.LoginCallback;
import com.obdera.jianshe.phone.login.helper.LoginRequester;
import com.obdera.jianshe.phone.login.model.LoginRequest;
import com.obdera.jianshe.phone.login.widget.LoginView;

/**
 * 登录页：先显示登录表单，标题栏“注册”换成注册表单，QQ账号未绑定时换成绑定表单。
 * 登录成功后打开CLASS_EXTRA指定的页面并关闭。
 */
public class LoginActivity extends FragmentActivity implements LoginCallback, View.OnClickListener,
		FragmentManager.OnBackStackChangedListener {
	private LoginView loginView;
	private TextView titleView, registerView;
	private LoadingDialog loading;
	private LoginRequester requester;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog before its code is checked, so any other
			// code only closes it.
			loading.dismiss();
			if (msg.what == 10000) {
				AnalysisThread timer = ((ModelApplication) getApplication()).getAnalysisThread();
				// Sets a 120000 ms (two-minute) delay and the parameter from AppSettings before
				// starting the application's analysis thread.
				timer.setDelay(120000L);
				timer.setParam(AppSettings.getInstance().getAnalysisParam());
				timer.start();
			} else if (msg.what == 10001) {
				loginView.setInputTextColor(Color.RED);
			} else if (msg.what == 10003) {
				showForm(new LoginBindFragment(), "绑定已有账号");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		titleView = (TextView) findViewById(R.id.login_title);
		registerView = (TextView) findViewById(R.id.login_register);
		registerView.setOnClickListener(this);
		loading = new LoadingDialog(this);
		requester = new LoginRequester(this, handler);
		FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(this);
		// After recreation the fragment manager restores the login form under this tag. Looking it
		// up first avoids adding a second copy.
		loginView = (LoginView) fm.findFragmentByTag("login");
		if (loginView == null) {
			loginView = new LoginView();
			fm.beginTransaction().add(R.id.login_container, loginView, "login").commit();
		}
	}

	@Override
	public void onLoginSubmit(LoginRequest request) {
		// The checks run in order (user name, then password, then network), and only the first
		// failing check reports.
		if (StringUtil.isEmpty(request.getUserName())) {
			loginView.focusUserName();
			loading.showMessage(R.string.login_input_username, Toast.LENGTH_SHORT);
		} else if (StringUtil.isEmpty(request.getPassword())) {
			loginView.focusPassword();
			loading.showMessage(R.string.login_input_password, Toast.LENGTH_SHORT);
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, ToastUtil.Type.NET_WARN);
		} else {
			// Clears the static bindOpenId shared with LoginRequester before a password login
			// starts.
			LoginRequester.bindOpenId = "";
			loading.showLoading("正在登录...");
			requester.setUserInfo(request.getUserName(), request.getPassword());
			requester.request();
		}
	}

	@Override
	public void onGetBackPassword() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LoginRequester.url("LOGIN_FINDPWD_INTERFACE"))));
	}

	@Override
	public void onThirdPartyLogin(LoginResult result) {
		// Without an openId nothing is sent and no loading dialog is shown.
		if (StringUtil.isEmpty(result.openId)) {
			ToastUtil.show(this, "QQ登录失败");
			return;
		}
		loading.showLoading("正在登录...");
		requester.requestThird(result);
	}

	/** 登录成功（含注册、绑定后的登录） */
	public void onLoginSuccess() {
		Serializable target = getIntent().getSerializableExtra("CLASS_EXTRA");
		// Only a Class extra is started. A missing or other value just closes the page.
		if (target instanceof Class) {
			startActivity(new Intent(this, (Class<?>) target));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only registerView has this listener, so any click here opens the register form.
		showForm(new RegisterFragment(), "注册");
	}

	private void showForm(Fragment form, String title) {
		titleView.setText(title);
		registerView.setVisibility(View.GONE);
		// Adding to the back stack lets Back return to the login form, which then triggers
		// onBackStackChanged.
		getSupportFragmentManager().beginTransaction().replace(R.id.login_container, form)
				.addToBackStack(null).commit();
	}

	@Override
	public void onBackStackChanged() {
		// Only an empty stack means the login form is showing again. While a form remains, the
		// title and link stay as showForm set them.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			titleView.setText("登录");
			registerView.setVisibility(View.VISIBLE);
		}
	}
}
