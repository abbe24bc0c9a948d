/*
 * Hosts a new SettingsFragment under the settings title and adds nothing else.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.personal.center.SettingsFragment;

/**
 * 设置，内容为SettingsFragment
 */
public class SettingMainActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage("设置", new SettingsFragment());
	}
}
