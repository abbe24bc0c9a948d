/*
 * Tests LoginActivity and its LoginView fragment under Robolectric against the StubServer: account
 * login, input checks, QQ login and binding, help links and registration. setUp opens a fresh
 * activity; open() replaces both act and view, so helpers always act on the latest screen. Form
 * helpers type into the bind and register form fields by id, and submitForm returns only the toast
 * raised by its own click. Verify codes are read back from the server's stored login data after
 * sendCode.
 */
package com.obdera.jianshe.phone.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.login.fragment.LoginBindFragment;
import com.obdera.jianshe.phone.login.widget.LoginView;
import com.obdera.jianshe.phone.shopping.ui.HasSelectedActivity;
import com.obdera.stub.StubServer;
import com.tencent.tauth.Tencent;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer server;
	private LoginActivity act;
	private LoginView view;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.setOnline(true);
		open(new Intent());
	}

	/**
	 * The login form is the fragment tagged "login", cast to LoginView so the test can use its
	 * edit fields and buttons.
	 */
	private void open(Intent intent) {
		act = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		view = (LoginView) act.getSupportFragmentManager().findFragmentByTag("login");
	}

	private void submit(String name, String psw) {
		view.userNameEdit.setText(name);
		view.passwordEdit.setText(psw);
		view.loginButton.performClick();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}


	@Test
	public void loginStoresSessionAndOpensTarget() {
		// Buying course "1101" beforehand makes the login response report a paid user with a
		// bought course.
		TestSupport.buy("1101");
		// CLASS_EXTRA names the screen to open once login succeeds.
		open(new Intent().putExtra("CLASS_EXTRA", HasSelectedActivity.class));
		submit("jianshe01", "123456");
		TestSupport.awaitCalls("/login/login", 1);
		assertTrue(UserSession.isLogin());
		assertEquals("1001", UserSession.getUid());
		assertEquals("sid-1001", UserSession.getSid());
		assertEquals("jianshe01", UserSession.getUserName());
		assertEquals("pkey-1001", AppSettings.getInstance().getPersonalKey());
		assertTrue(UserSession.isPaidUser() && UserSession.hasBoughtCourse());
		// Login also sets the push alias to the user's uid.
		assertEquals("1001", JPushInterface.getAlias());
		assertEquals(HasSelectedActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		// 再次打开时填入上次的用户名
		open(new Intent());
		assertEquals("jianshe01", view.userNameEdit.getText().toString());
	}

	@Test
	public void emptyFieldsAndWrongPassword() {
		// Empty fields are rejected by toasts before any request: the name is checked first, then
		// the password.
		submit("", "123456");
		assertEquals("请输入用户名", toast());
		submit("jianshe01", "");
		assertEquals("请输入密码", toast());
		// Idles 200 ms so that any login request would have arrived before the server is checked
		// for one.
		TestSupport.sleepIdle(200);
		assertTrue(server.requests("/login/login").isEmpty());
		submit("jianshe01", "654321");
		TestSupport.awaitCalls("/login/login", 1);
		assertEquals("用户名或密码错误", toast());
		// A wrong password marks the password text red, leaves the user logged out and keeps the
		// screen open.
		assertEquals(Color.RED, view.passwordEdit.getCurrentTextColor());
		assertFalse(UserSession.isLogin());
		assertFalse(act.isFinishing());
	}

	@Test
	public void nameCheckOnFocusLoss() {
		view.userNameEdit.setText("nobody");
		// Moving focus from the name field to the password field triggers the name check request.
		blur(R.id.userNameEditText, R.id.pswEditText);
		TestSupport.awaitCalls("/login/checkName", 1);
		assertEquals("nobody", server.requests("/login/checkName").get(0).param("userName"));
		assertEquals("用户名不存在", toast());
		// Clears the toast so that the null below shows that an existing name raises no toast at
		// all.
		ShadowToast.reset();
		view.userNameEdit.setText("jianshe01");
		blur(R.id.userNameEditText, R.id.pswEditText);
		TestSupport.awaitCalls("/login/checkName", 2);
		assertNull(toast());
	}

	@Test
	public void passwordToggleClearButtonsAndLoginButtonState() {
		// The login button stays unclickable until the password has text, and it becomes
		// unclickable again when the password is cleared.
		assertFalse(view.loginButton.isClickable());
		view.passwordEdit.setText("123");
		assertTrue(view.loginButton.isClickable());
		assertEquals(View.VISIBLE, view.passwordDeleteIcon.getVisibility());
		// The eye icon toggles the password between plain and masked. The delete icon clears the
		// field and hides itself.
		view.passwordViewIcon.performClick();
		assertFalse(view.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
		view.passwordViewIcon.performClick();
		assertTrue(view.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
		view.passwordDeleteIcon.performClick();
		assertEquals("", view.passwordEdit.getText().toString());
		assertFalse(view.loginButton.isClickable());
		assertEquals(View.GONE, view.passwordDeleteIcon.getVisibility());
		view.userNameEdit.setText("abc");
		view.userDeleteIcon.performClick();
		assertEquals("", view.userNameEdit.getText().toString());
	}

	@Test
	public void qqBoundLogsInUnboundBindsAccount() throws Exception {
		// Clicking QQ login registers a listener, and Tencent.listener() is used to call it with a
		// QQ result. A bound openid logs in straight away as uid "1001".
		view.qqLoginText.performClick();
		Tencent.listener().onComplete(new JSONObject("{\"ret\":0,\"openid\":\"qq-openid-1001\",\"access_token\":\"t\"}"));
		TestSupport.awaitCalls("/login/thirdLogin", 1);
		assertEquals("1001", UserSession.getUid());
		assertTrue(act.isFinishing());

		// Second part: the user is logged out and a new screen is opened. An openid with no
		// binding does not log in; the LoginBindFragment replaces the login form instead.
		UserSession.setLogin(false);
		open(new Intent());
		view.qqLoginText.performClick();
		Tencent.listener().onComplete(new JSONObject("{\"ret\":0,\"openid\":\"qq-new\",\"access_token\":\"t\"}"));
		TestSupport.awaitCalls("/login/thirdLogin", 2);
		assertFalse(UserSession.isLogin());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof LoginBindFragment);
		// Binding needs only a name and password. A successful bind logs in and records qq-new
		// against uid "1001" in the server's login data.
		fill("jianshe01", "123456", "", "");
		submitForm();
		TestSupport.awaitCalls("/login/login", 1);
		assertTrue(UserSession.isLogin());
		assertEquals("1001", server.data("login.json").getAsJsonObject("bindings").get("qq-new").getAsString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void findPasswordAndServiceHotline() {
		act.findViewById(R.id.getBackPwd).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Find-password opens an ACTION_VIEW intent to the findPwd page. The hotline button opens
		// ACTION_DIAL with the tel: URI.
		assertTrue(web.getDataString().endsWith("/login/findPwd"));
		act.findViewById(R.id.callService).performClick();
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	private void fill(String name, String psw, String phone, String code) {
		set(R.id.form_user_name, name);
		set(R.id.form_psw, psw);
		set(R.id.form_phone, phone);
		set(R.id.form_verify, code);
	}

	private void set(int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/**
	 * Resets the toast first, so the return value is the message raised by this submit, or null
	 * when there is none.
	 */
	private String submitForm() {
		ShadowToast.reset();
		act.findViewById(R.id.form_submit).performClick();
		return toast();
	}

	/**
	 * Requests a code for the phone and then reads the code the server stored for it, as a user
	 * would read it from a text message.
	 */
	private String sendCode(String phone) {
		set(R.id.form_phone, phone);
		act.findViewById(R.id.form_send_code).performClick();
		TestSupport.awaitCalls("/login/sendCode", 1);
		return server.data("login.json").getAsJsonObject("codes").get(phone).getAsString();
	}

	/**
	 * Focuses the field and then the next one, so the first field loses focus and runs its check.
	 */
	private void blur(int field, int next) {
		act.findViewById(field).requestFocus();
		act.findViewById(next).requestFocus();
	}

	/**
	 * Switches to the register form. The short idle lets the fragment change finish before fields
	 * are looked up.
	 */
	private void register() {
		act.findViewById(R.id.login_register).performClick();
		TestSupport.sleepIdle(50);
	}

	@Test
	public void registerWithVerifyCodeLogsIn() {
		register();
		// A valid name, password, phone and the matching code register the account, and the screen
		// then logs in with it. The new account gets uid "1002".
		String code = sendCode("13900000002");
		fill("newuser1", "abcdef", "13900000002", code);
		submitForm();
		TestSupport.awaitCalls("/login/register", 1);
		TestSupport.awaitCalls("/login/login", 1);
		assertEquals("13900000002", server.requests("/login/register").get(0).param("mobile"));
		assertTrue(UserSession.isLogin());
		assertEquals("newuser1", UserSession.getUserName());
		assertEquals("1002", UserSession.getUid());
		assertTrue(act.isFinishing());
	}

	@Test
	public void registerRulesInOrderAndWrongVerifyCode() {
		// Each fill fixes the previous fault and leaves the next one, so the toasts show the order
		// of the checks: name length 4–20, password length 6–15, phone present, phone format, code
		// present, code match.
		register();
		fill("abc", "abcdef", "13900000002", "1");
		assertEquals("用户名长度为4-20个字符", submitForm());
		fill("newuser1", "12345", "13900000002", "1");
		assertEquals("密码长度为6-15位", submitForm());
		fill("newuser1", "abcdef", "", "1");
		assertEquals("请输入手机号", submitForm());
		fill("newuser1", "abcdef", "12345", "1");
		assertEquals("手机号格式不正确", submitForm());
		fill("newuser1", "abcdef", "13900000002", "");
		assertEquals("请输入验证码", submitForm());
		String code = sendCode("13900000002");
		// Picks a code that always differs from the sent one: "111111" when the sent code is
		// "000000", otherwise "000000".
		fill("newuser1", "abcdef", "13900000002", code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", submitForm());
		TestSupport.sleepIdle(200);
		// None of the failed submits sent a register request.
		assertTrue(server.requests("/login/register").isEmpty());
	}

	@Test
	public void registerTakenNameBlocksUntilAFreeNameIsChecked() {
		register();
		set(R.id.form_user_name, "jianshe01");
		// Blurring a name that is already taken shows the taken toast, and a submit with that name
		// is refused with the same message.
		blur(R.id.form_user_name, R.id.form_psw);
		TestSupport.awaitCalls("/login/checkName", 1);
		assertEquals("该用户名已被注册", toast());
		fill("jianshe01", "abcdef", "", "");
		assertEquals("该用户名已被注册", submitForm());
		set(R.id.form_user_name, "newuser2");
		// After a free name passes the check, the submit moves on to the next rule, the missing
		// phone number, which shows the block is lifted.
		blur(R.id.form_user_name, R.id.form_psw);
		TestSupport.awaitCalls("/login/checkName", 2);
		assertEquals("请输入手机号", submitForm());
	}
}
