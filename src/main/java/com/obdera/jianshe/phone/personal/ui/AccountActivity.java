/*
 * Hosts a single WebFragment that is created along with the activity.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.app.ui.fragment.WebFragment;

/**
 * 我的账户，内容为WebFragment；返回键先在网页历史中后退
 */
public class AccountActivity extends TitleActivity {
	private final WebFragment webFragment = new WebFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage("我的账户", webFragment);
	}

	@Override
	public void onBackPressed() {
		// Back presses go only to the fragment's goBack; the activity's own back handling is not
		// called here.
		webFragment.goBack();
	}
}
