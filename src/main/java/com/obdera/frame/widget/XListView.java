package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 支持下拉刷新和加载更多的ListView
 */
public class XListView extends ListView {
	/**
	 * Fired by PullRefreshHelper: onRefresh on a release past the threshold and onLoadMore on a
	 * footer tap.
	 */
	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullRefreshHelper helper;

	public XListView(Context context) {
		super(context);
		helper = new PullRefreshHelper(this);
	}

	public XListView(Context context, AttributeSet attrs) {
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

	/**
	 * Ends both the refresh and load-more states at once, collapsing the header and resetting the
	 * footer text.
	 */
	public void finishLoading() {
		helper.stopRefresh();
		helper.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return helper.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
