/*
 * Hosts a ProfileEditFragment for one profile entry and serves as its completion callback. It
 * exposes the entry, the multi and bio flags from the intent, and the title bar's right button.
 * Success shows a toast and closes the screen; an error shows the message and keeps the screen
 * open.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.frame.callback.Callback;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.personal.center.ProfileEditFragment;
import com.obdera.jianshe.phone.personal.center.ProfileInfo;

/**
 * 修改一项资料，内容为ProfileEditFragment；extra：userInfo、title，multi（改密码）或bio（简介）
 */
public class PersonalModifyActivity extends TitleActivity implements Callback<ProfileInfo.UserInfo> {
	public ProfileInfo.UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent carries no userInfo extra.
		userInfo = (ProfileInfo.UserInfo) getIntent().getSerializableExtra("userInfo");
		setPage(getIntent().getStringExtra("title"), new ProfileEditFragment());
	}

	public boolean isMultiEdit() {
		return getIntent().getBooleanExtra("multi", false);
	}

	public boolean isBioEdit() {
		return getIntent().getBooleanExtra("bio", false);
	}

	public TextView getSaveButton() {
		return rightButton;
	}

	@Override
	public void onSuccess(ProfileInfo.UserInfo info) {
		ToastUtil.show(this, "修改成功");
		finish();
	}

	@Override
	public void onError(String error) {
		ToastUtil.show(this, error);
	}

	@Override
	public void onComplete() {
		// 没有加载框要关闭
	}
}
