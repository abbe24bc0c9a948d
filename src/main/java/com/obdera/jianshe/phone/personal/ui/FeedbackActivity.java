/*
 * Lets the user type feedback and posts it, through the title bar's right button, to the feedback
 * endpoint together with the session parameters.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONObject;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.personal.api.ProfileApi;

/**
 * 反馈新意见：填写后提交到服务器
 */
public class FeedbackActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText edit = new EditText(this);
		edit.setHint("请输入您的意见或建议");
		edit.setGravity(Gravity.TOP);
		edit.setMinLines(6);
		setPage("反馈新意见", edit);
		rightButton.setText("提交");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so text made only of spaces counts as empty and is rejected below.
				String content = edit.getText().toString().trim();
				if (content.length() == 0) {
					ToastUtil.show(FeedbackActivity.this, "请输入反馈内容");
					return;
				}
				Map<String, String> params = ApiRequest.session();
				params.put("content", content);
				ApiRequest.post(ProfileApi.url("FEEDBACK_ADD_INTERFACE"), params, new ApiRequest.Reply() {
					@Override
					public void on(JSONObject json, String error) {
						// On success it thanks the user and closes the screen; on failure it shows
						// the error and keeps the text so the user can try again.
						ToastUtil.show(FeedbackActivity.this, json != null ? "提交成功，感谢您的反馈" : error);
						if (json != null) {
							finish();
						}
					}
				});
			}
		});
	}
}
