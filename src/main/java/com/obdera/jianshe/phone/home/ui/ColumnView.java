/*
 * Builds a tab strip and an article list in code. The constructor makes one equal-width tab per
 * item and selects the first. Selecting a tab recolours the strip and calls refresh, which fetches
 * that column's list and rebuilds the content rows. Rows that have a URL open WebDetailActivity.
 * After a successful load the host view is laid out again so its container can fit the new list
 * height.
 */
package com.obdera.jianshe.phone.home.ui;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.faq.indicator.IndicatorItem;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 首页栏目：一行栏目标签，下面是所选栏目的文章列表
 */
public class ColumnView {
	private final Context context;
	private final List<IndicatorItem> items;
	private final View host;
	private final LinearLayout root;
	private final LinearLayout tabs;
	private final LinearLayout content;
	/**
	 * Index into items of the selected column, read by refresh.
	 */
	private int current;

	public ColumnView(Context context, List<IndicatorItem> items, View host) {
		this.context = context;
		this.items = items;
		this.host = host;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		tabs = new LinearLayout(context);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs);
		root.addView(content);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView tab = new TextView(context);
			tab.setText(items.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPosition(position);
				}
			});
			// Zero width with weight 1 splits the strip evenly among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Triggers the first load. With an empty item list the range check returns early and
		// nothing is requested.
		selectPosition(0);
	}

	public View getView() {
		return root;
	}

	public void selectPosition(int position) {
		// Out-of-range positions are ignored, and the current tab and content stay as they are.
		if (position < 0 || position >= items.size()) {
			return;
		}
		current = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xFF1E88E5 : Color.DKGRAY);
		}
		refresh();
	}

	/** 重新加载当前栏目 */
	public void refresh() {
		final IndicatorItem item = items.get(current);
		String url = HomeUrlBuilder.getUrl("HOME_COLUMN_INTERFACE") + "?type=" + item.getType();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Content is cleared only when a response arrives, so the old list stays visible
				// while loading. Responses are not tied to the tab that asked, so the last one to
				// arrive fills the list.
				content.removeAllViews();
				try {
					JSONArray list = new JSONObject(response).getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						addRow(list.getJSONObject(i).optString("title"), list.getJSONObject(i).optString("url"));
					}
				} catch (Exception e) {
					addRow("暂无内容", null);
				}
				host.requestLayout();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				content.removeAllViews();
				addRow("网络不给力哦...", null);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, "ColumnView");
	}

	private void addRow(final String title, final String url) {
		TextView row = new TextView(context);
		row.setText(title);
		row.setTextColor(Color.BLACK);
		row.setPadding(ScreenUtil.dip2px(12), ScreenUtil.dip2px(10), ScreenUtil.dip2px(12), ScreenUtil.dip2px(10));
		// Placeholder rows pass a null URL and so stay unclickable.
		if (url != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, WebDetailActivity.class).putExtra("url", url)
							.putExtra("title", title));
				}
			});
		}
		content.addView(row);
	}
}
