/*
 * Base for one page in an IndicatorLayout. A subclass supplies the page view, and it can override
 * refresh, which does nothing here, to reload its content.
 */
package com.obdera.jianshe.phone.faq.indicator;

import android.view.View;

/**
 * 指示器中一个标签的页面
 */
public abstract class IndicatorChildBase {
	public abstract View getView();

	/**
	 * 重新读取页面内容
	 */
	public void refresh() {
	}
}
