/*
 * Contract between the home host activity and its column area.
 */
package com.obdera.jianshe.phone.home.common;

import android.view.View;

/**
 * 首页宿主Activity实现，接收栏目加载结果
 */
public interface HomeDataListener {
	void onColumnsLoaded(boolean ok);

	/** 栏目所在的下拉刷新容器 */
	View getColumnHost();
}
