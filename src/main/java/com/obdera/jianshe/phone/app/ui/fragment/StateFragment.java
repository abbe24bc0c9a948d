/*
 * Base fragment whose view is a vertical LinearLayout holding a loading view and an error view,
 * both hidden at start. Subclasses call super.onCreateView and add their own content to the
 * returned layout. They switch states with showLoading, hideLoading and getErrLayout.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;

/**
 * 可以管理状态的Fragment,类似activity的切换loading封装
 */
public class StateFragment extends Fragment {
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		errLayout = new LoadErrLayout(getActivity());
		errLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadingLayout = new LoadingLayout(getActivity());
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadingLayout.hide();// 默认隐藏
		errLayout.show(false);// 默认隐藏
		// Loading and error views are added first, so any content a subclass adds sits below both.
		layout.addView(loadingLayout);
		layout.addView(errLayout);
		return layout;
	}

	/**
	 * 显示加载圈
	 * */
	public void showLoading() {
		// Does nothing when called before onCreateView has created the loading view.
		if (loadingLayout != null) {
			loadingLayout.show();
		}
	}

	/**
	 * 隐藏加载圈
	 * */
	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.hide();
		}
	}

	/**
	 * 获取错误屏
	 * */
	public LoadErrLayout getErrLayout() {
		// Null until onCreateView has run.
		return errLayout;
	}

}
