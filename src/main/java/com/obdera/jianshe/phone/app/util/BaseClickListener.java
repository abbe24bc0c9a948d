/*
 * Click listener for plain views and expandable-list children that records an analytics event on
 * each click when built with an event id; subclasses override the handlers and call super to keep
 * the logging.
 */
package com.obdera.jianshe.phone.app.util;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.umeng.analytics.MobclickAgent;

/**
 * 点击监听基类：带统计事件id时每次点击都记录该事件
 */
public class BaseClickListener implements View.OnClickListener, ExpandableListView.OnChildClickListener {
	protected Context context;
	private String eventId;

	public BaseClickListener(Context context) {
		this.context = context;
	}

	public BaseClickListener(Context context, String eventId) {
		this.context = context;
		this.eventId = eventId;
	}

	@Override
	public void onClick(View v) {
		logEvent(eventId);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		logEvent(eventId);
		// Returning false leaves the child click unhandled, so the list's default handling still
		// runs.
		return false;
	}

	protected void logEvent(String event) {
		if (event != null && context != null) {
			MobclickAgent.onEvent(context, event);
		}
	}
}
