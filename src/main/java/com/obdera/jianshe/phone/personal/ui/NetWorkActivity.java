/*
 * Shows the network type, then whether the personal-center ping endpoint answers.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.personal.api.ProfileApi;

/**
 * 检测网络：网络类型和能否连上服务器
 */
public class NetWorkActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		// Built once so the server part can be switched from the waiting text to the result; any
		// connection that is not WiFi, including none, is reported as a mobile network.
		final String state = "网络类型：" + (NetworkUtil.isWifi(this) ? "WiFi" : "移动网络") + "\n服务器：";
		text.setText(state + "检测中…");
		setPage("检测网络", text);
		ApiRequest.post(ProfileApi.url("PING_INTERFACE"), new HashMap<String, String>(),
				new ApiRequest.Reply() {
					@Override
					public void on(JSONObject json, String error) {
						// A null json means failure, and the error text is then shown in
						// parentheses.
						text.setText(state + (json != null ? "连接正常" : "无法连接（" + error + "）"));
					}
				});
	}
}
