/*
 * ExpandableListView that hands pull-to-refresh and load-more to a PullRefreshHelper, built in
 * each constructor, which adds its header and footer to this list. Touch events go to the helper
 * first, and the list handles them itself only when the helper did not consume a pull.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 支持下拉刷新和加载更多的ExpandableListView
 */
public class EListView extends ExpandableListView {
	/**
	 * Gives EListView callers their own listener type while the shared helper accepts any
	 * XListView.RefreshListener.
	 */
	public interface RefreshListener extends XListView.RefreshListener {
	}

	private PullRefreshHelper helper;

	public EListView(Context context) {
		super(context);
		helper = new PullRefreshHelper(this);
	}

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new PullRefreshHelper(this);
	}

	/**
	 * keys是调用方用来区分列表的标识，不影响刷新
	 */
	public void setRefreshListener(RefreshListener listener, Object... keys) {
		helper.setListener(listener);
	}

	public void setPullRefreshEnable(boolean enable) {
		helper.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		helper.setLoadEnable(enable);
	}

	public void stopRefresh() {
		helper.stopRefresh();
	}

	public void stopLoadMore() {
		helper.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the header is being dragged the helper consumes the event, so the list does not
		// scroll at the same time.
		return helper.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
