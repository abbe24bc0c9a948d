/*
 * Opens the dialer with the service phone number and starts QQ login through the Tencent SDK.
 * WeChat login only shows a toast saying the client is not installed.
 */
package com.obdera.jianshe.phone.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 客服电话与第三方登录（微信登录是替身：微信登录服务无法接入，总是答未安装微信客户端）
 */
public class LoginHelper {
	private final Context context;

	public LoginHelper(Context context) {
		this.context = context;
	}

	public void callService() {
		// ACTION_DIAL fills the number into the dialer but does not place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + context.getString(R.string.login_service_phone))));
	}

	public void loginWithQQ(IUiListener listener) {
		// Falls back to an empty app id when QQ_APPID is missing from the config properties.
		String appId = ConfigManager.getInstance().getProperties().getProperty("QQ_APPID", "");
		// The context must be an Activity, because this cast fails otherwise.
		Tencent.createInstance(appId, context.getApplicationContext()).login((Activity) context, "all", listener);
	}

	/** 未接入微信SDK，按未安装微信处理 */
	public void loginWithWeChat() {
		ToastUtil.show(context, "未安装微信客户端");
	}
}
