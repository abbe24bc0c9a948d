/*
 * Template activity: onCreate runs the five setup hooks in a fixed order, and onDestroy calls
 * release before the platform teardown.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity模板：依次调用initContentView、initData、findViews、addListeners、loadData，销毁时release
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected Context context;
	protected String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// context and tag are set before the hooks run, so any hook can use them; tag is the
		// subclass's simple name.
		tag = getClass().getSimpleName();
		initContentView();
		initData();
		findViews();
		addListeners();
		loadData();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Empty default, so subclasses can register the activity as a click listener and override only
	 * when needed.
	 */
	@Override
	public void onClick(View v) {
	}

	protected abstract void initContentView();

	protected abstract void initData();

	protected abstract void findViews();

	protected abstract void addListeners();

	protected abstract void loadData();

	protected void release() {
	}
}
