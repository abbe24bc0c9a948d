/*
 * Builds the login screen as a fragment whose root is a vertical LinearLayout created in code,
 * holding the inflated login form and, below it, the QQ/WeChat footer. onCreateView creates the
 * helper objects, inflates the views, binds the listeners, fills in any saved user name and leaves
 * the login button unclickable until a password is typed. A submit wraps the current user name and
 * password in a LoginRequest, and a QQ login's JSON response is parsed into a LoginResult. Both go
 * to the hosting activity, but only when it implements LoginCallback. When the user name field
 * loses focus, the name is checked and the shared flag userNameValid is updated, sometimes later
 * from an asynchronous callback.
 */
package com.obdera.jianshe.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.faq.ui.widget.RequestCallback;
import com.obdera.jianshe.phone.login.model.LoginRequest;
import com.obdera.jianshe.phone.login.entity.LoginResult;
import com.obdera.jianshe.phone.login.check.LoginInfoChecker;
import com.obdera.jianshe.phone.login.parser.LoginResultParser;
import com.obdera.jianshe.phone.login.helper.LoadingDialog;
import com.obdera.jianshe.phone.login.helper.LoginCallback;
import com.obdera.jianshe.phone.login.helper.LoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** 登陆View类
 *
 */

public class LoginView extends Fragment {
    /**
     * Root view returned by onCreateView. The form and then the footer are added to it in that
     * order.
     */
    private LinearLayout rootLayout;
    private View loginLayout, footerLayout;
    public TextView loginButton, qqLoginText, wxLoginText;
    private TextView getBackPwdText, callServiceText;
    public ImageView passwordDeleteIcon, passwordViewIcon, userDeleteIcon;
    public EditText userNameEdit, passwordEdit;
    private Context context;
    /**
     * Starts true. It is set false when the name is empty or the remote check returns anything but
     * "-2". It is set true when offline or on "-2".
     */
    private boolean userNameValid = true;
    /**
     * The four helpers below are created in onCreateView before any listener is bound, because the
     * listeners call them directly.
     */
    private LoginHelper thirdPartyLogin;
    private LoginInfoChecker loginInfoChecker;
    private LoadingDialog messageToaster;
    private PasswordToggle passwordToggle;

    /**
     * One listener is shared by every clickable view and dispatches on the view id, so a new
     * button needs both a case here and a binding in bindListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.callService:
                    thirdPartyLogin.callService();
                    break;
                case R.id.login_btn_submit:
                    com.obdera.frame.log.Logger.info
                            ("login_btn_submit", "click");
                    // The request is built from the field text at click time. Nothing is validated
                    // at this point.
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setUserName(getUserName());
                    loginRequest.setPassword(getPassword());
                    // If the host activity does not implement LoginCallback, the click only hides
                    // the keyboard.
                    if (getActivity() instanceof LoginCallback) {
                        ((LoginCallback) getActivity()).onLoginSubmit(loginRequest);
                    }
                    // Uses the clicked view's window token, so the keyboard closes for the window
                    // holding the button.
                    hideKeyboard(v.getWindowToken());
                    break;
                case R.id.user_delete:
                    clearUserName();
                    break;
                case R.id.pass_delete:
                    clearPassword();
                    break;
                case R.id.getBackPwd:
                    if (getActivity() instanceof LoginCallback) {
                        ((LoginCallback) getActivity()).onGetBackPassword();
                    }
                    break;
                case R.id.qq_login:
                    thirdPartyLogin.loginWithQQ(qqLoginListener);
                    break;
                case R.id.wx_login:
                    thirdPartyLogin.loginWithWeChat();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 密码框得到焦点监听
     */
    private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus only logs. Gaining focus resets the text color of both fields to black,
            // not just this one.
            if (!hasFocus) {
                com.obdera.frame.log.Logger.info(LoginView.class.getSimpleName(),
                        "hasFocus 1 "
                                + hasFocus);
            } else {
                com.obdera.frame.log.Logger.info(LoginView.class.getSimpleName(),
                        "hasFocus 2 "
                                + hasFocus);
                setInputTextColor(getResources().getColor(R.color.black));
            }
        }
    };

    /**
     * 用户名框得到焦点监听
     */
    private View.OnFocusChangeListener userNameFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                com.obdera.frame.log.Logger.info(LoginView.class.getSimpleName(),
                        "hasFocus 3 "
                                + hasFocus);
                // An empty name shows a prompt and is marked invalid without any network request.
                if (getUserName() == null || getUserName().equals("")) {
                    messageToaster.showMessage(R.string.login_input_username,
                            Toast.LENGTH_SHORT);
                    userNameValid = false;
                } else if (NetworkUtil.isNetworkAvailable(context)) {
                    // The callback is set again before each check so that the result reaches this
                    // fragment's callback.
                    loginInfoChecker.setCallback(userNameCheckCallback);
                    loginInfoChecker.checkUserName(context, getUserName());
                } else {
                    userNameValid = true;
                }
                // The user name delete icon is shown only while the user name field has focus.
                userDeleteIcon.setVisibility(View.GONE);
            } else {
                com.obdera.frame.log.Logger.info(LoginView.class.getSimpleName(),
                        "hasFocus 4 "
                                + hasFocus);
                setInputTextColor(getResources().getColor(R.color.black));
                userDeleteIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    private RequestCallback<String> userNameCheckCallback = new RequestCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // Only the exact string "-2" counts as valid. Any other result, including null, shows
            // the error and marks the name invalid.
            if (!"-2".equals(result)) {
                try {
                    messageToaster.showMessage(R.string.login_error_username,
                            Toast.LENGTH_SHORT);
                    userNameValid = false;
                } catch (WindowManager.BadTokenException e) {

                    e.printStackTrace();
                }
            } else {
                userNameValid = true;
            }
        }

        @Override
        public void onFailure() {
            com.obdera.frame.log.Logger.error(LoginView.class.getSimpleName(),
                    "http request fail!");
        }
    };

    /**
     * 密码框输入监听
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        private String password;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // An insertion at the start enables the button. For example, typing the first
            // character into an empty field gives start 0 and count 1, which makes the button blue
            // and clickable and shows the delete icon.
            if (start == 0 && count > 0) {
                loginButton
                        .setBackgroundResource(R.drawable.registe_btn_blue);
                loginButton.setClickable(true);
                passwordDeleteIcon.setVisibility(View.VISIBLE);
            }
            // The empty check runs after the enable check, so an empty field always ends disabled.
            // Deleting the last character gives start 0 and count 0, skips the branch above, and
            // disables the button here.
            password = getPassword();
            if (password.equals("")) {
                loginButton.setBackgroundResource(R.drawable.login_button);
                loginButton.setClickable(false);
                passwordDeleteIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity serves as the Context for inflation, the helpers and the keyboard
        // service.
        context = getActivity();
        rootLayout = new LinearLayout(context);

        // 设置平铺的布局
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.parseColor("#F4F6F7"));
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 初始化数据源
        thirdPartyLogin = new LoginHelper(context);
        loginInfoChecker = new LoginInfoChecker(context);
        messageToaster = new LoadingDialog(context);
        passwordToggle = new PasswordToggle(context);
        // 加载view
        initViews();
        // 绑定监听器
        bindListeners();
        // setText here does not trigger the focus listeners, so a prefilled name is not checked
        // until the field loses focus.
        fillSavedUserName();
        // Must come after bindListeners, because setOnClickListener makes the view clickable
        // again. From here on, only passwordWatcher enables the button.
        loginButton.setClickable(false);
        // Hands the view icon and the password field to passwordToggle.
        passwordToggle.bind(passwordViewIcon, passwordEdit);

        return rootLayout;
    }

    private void initViews() {
        // Both layouts are inflated without a parent and attached afterwards by addView, form
        // first and footer second.
        loginLayout = View.inflate(context, R.layout.login_layout, null);
        userNameEdit = (EditText) loginLayout.findViewById(R.id.userNameEditText);
        passwordEdit = (EditText) loginLayout.findViewById(R.id.pswEditText);
        passwordDeleteIcon = (ImageView) loginLayout.findViewById(R.id.pass_delete);
        passwordViewIcon = (ImageView) loginLayout.findViewById(R.id.pass_view);
        userDeleteIcon = (ImageView) loginLayout.findViewById(R.id.user_delete);
        loginButton = (TextView) loginLayout.findViewById(R.id.login_btn_submit);
        callServiceText = (TextView) loginLayout.findViewById(R.id.callService);
        getBackPwdText = (TextView) loginLayout.findViewById(R.id.getBackPwd);
        footerLayout = View.inflate(context, R.layout.login_footer_layout, null);
        qqLoginText = (TextView) footerLayout.findViewById(R.id.qq_login);
        wxLoginText = (TextView) footerLayout.findViewById(R.id.wx_login);
        rootLayout.addView(loginLayout);
        rootLayout.addView(footerLayout);
    }

    /**
     * Must run after initViews, because it uses the views that initViews assigns.
     */
    public void bindListeners() {
        loginButton.setOnClickListener(clickListener);
        getBackPwdText.setOnClickListener(clickListener);
        callServiceText.setOnClickListener(clickListener);
        wxLoginText.setOnClickListener(clickListener);
        qqLoginText.setOnClickListener(clickListener);
        passwordDeleteIcon.setOnClickListener(clickListener);
        userDeleteIcon.setOnClickListener(clickListener);
        passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        userNameEdit.setOnFocusChangeListener(userNameFocusListener);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    private String getUserName() {
        return userNameEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    public void focusUserName() {
        userNameEdit.requestFocus();
    }

    public void focusPassword() {
        passwordEdit.requestFocus();
    }

    /**
     * Applies the color to both input fields together.
     */
    public void setInputTextColor(int color) {
        userNameEdit.setTextColor(color);
        passwordEdit.setTextColor(color);
    }

    /**
     * Setting empty text fires passwordWatcher, which disables the login button and hides the
     * password delete icon.
     */
    public void clearPassword() {
        passwordEdit.setText("");
    }

    public void clearUserName() {
        userNameEdit.setText("");
    }

    /**
     * A null saved user leaves the field empty.
     */
    private void fillSavedUserName() {
        LoginRequest loginRequest = loginInfoChecker.getSavedUser();
        if (loginRequest != null) {
            userNameEdit.setText(loginRequest.getUserName());
        }
    }

    /**
     * Only onComplete acts; errors and cancels are ignored. The response is cast to JSONObject
     * before parsing.
     */
    private IUiListener qqLoginListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {

        }

        @Override
        public void onComplete(Object response) {
            LoginResult result = LoginResultParser.parse((JSONObject) response);
            if (getActivity() instanceof LoginCallback) {
                ((LoginCallback) getActivity()).onThirdPartyLogin(result);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    public void hideKeyboard(IBinder token) {
        // A null token, for example from a view that is not attached to a window, skips the call.
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
