/*
 * Base holder that wraps one root view, which subclasses populate and getView exposes.
 */
package com.obdera.frame.view;

import android.view.View;

/**
 * 持有一个根视图的控件封装；A为数据，B为回调
 */
public class BaseViewHolder<A, B> {
	protected View rootView;

	public BaseViewHolder(View rootView) {
		this.rootView = rootView;
	}

	public View getView() {
		return rootView;
	}
}
