/*
 * Adds a collapsible header and a tappable footer to a list and drives pull-to-refresh from raw
 * touch events. Dragging while the list is at its top grows the header by the drag distance
 * divided by RATIO. Releasing past threshold pins the header at threshold, sets refreshing and
 * calls onRefresh; releasing short of it collapses the header. refreshing and loading stay set
 * until the owner calls stopRefresh or stopLoadMore, which blocks repeat triggers.
 */
package com.obdera.frame.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * XListView与EListView共用的下拉刷新头和加载更多尾
 */
class PullRefreshHelper {
	/**
	 * Drag damping: for example, a 90 px finger move grows the header by 50 px.
	 */
	private static final float RATIO = 1.8f;
	private final ListView list;
	private final LinearLayout headerBox;
	private final TextView header;
	private final TextView footer;
	/**
	 * 60 dp in pixels, for example 120 px at density 2. It serves as the release-to-refresh
	 * height, the pinned refreshing height and the footer height.
	 */
	private final int threshold;
	private XListView.RefreshListener listener;
	private boolean refreshEnable = true;
	private boolean loadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no gesture is tracked, so a MOVE without a preceding DOWN contributes zero
	 * distance.
	 */
	private float lastY = -1;

	PullRefreshHelper(ListView list) {
		this.list = list;
		threshold = (int) (60 * list.getResources().getDisplayMetrics().density);
		header = makeText("下拉刷新");
		// 列表以UNSPECIFIED测量头部，高度放在内层TextView上才能缩到0
		headerBox = new LinearLayout(list.getContext());
		headerBox.addView(header);
		setHeaderHeight(0);
		footer = makeText("查看更多");
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, threshold));
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as non-selectable so that the header and footer are not treated as list items.
		list.addHeaderView(headerBox, null, false);
		list.addFooterView(footer, null, false);
		// Hidden until setLoadEnable(true) is called.
		footer.setVisibility(View.GONE);
	}

	private TextView makeText(String text) {
		TextView tv = new TextView(list.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	private void setHeaderHeight(int height) {
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Math.max(height, 0)));
		// GONE at zero so that the collapsed header takes no space in the list.
		header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private int headerHeight() {
		return header.getLayoutParams() == null ? 0 : header.getLayoutParams().height;
	}

	/** 高度为0的头部可能不算可见项，第一行贴顶也算到顶 */
	private boolean atTop() {
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				|| list.getFirstVisiblePosition() == 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	void setListener(XListView.RefreshListener listener) {
		this.listener = listener;
	}

	void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	void setLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 返回true表示事件已被下拉处理
	 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is in raw screen pixels and is positive when the finger moves down.
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, upward moves (negative dy) shrink it and are still
			// consumed. A closed header only opens on a downward move.
			if (refreshEnable && !refreshing && atTop() && (headerHeight() > 0 || dy > 0)) {
				// For example, a header of 40 px and dy of 18 give (int)(40 + 10) = 50 px.
				setHeaderHeight((int) (headerHeight() + dy / RATIO));
				header.setText(headerHeight() > threshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			lastY = -1;
			// Triggers a refresh only past threshold; for example, a 130 px header with a 120 px
			// threshold starts one, while 110 px collapses.
			if (!refreshing && headerHeight() > threshold) {
				refreshing = true;
				setHeaderHeight(threshold);
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
				return true;
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return false;
	}

	void startLoadMore() {
		// Ignores taps while a load is pending or while load-more is disabled.
		if (loadEnable && !loading) {
			loading = true;
			footer.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}
}
