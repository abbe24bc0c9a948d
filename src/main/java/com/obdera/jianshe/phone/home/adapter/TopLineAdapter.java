/*
 * Binds a list of TopLine items to home_topline_item rows, each showing the title and an info
 * line. The adapter keeps the caller's list reference, so changes to that list appear on the next
 * getView.
 */
package com.obdera.jianshe.phone.home.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.home.entity.TopLine;

/**
 * 头条列表：标题，右侧为栏目与日期，活动显示“活动”
 */
public class TopLineAdapter extends BaseAdapter {
	private final Context context;
	private final List<TopLine> topLines;

	public TopLineAdapter(Context context, List<TopLine> topLines) {
		this.context = context;
		this.topLines = topLines;
	}

	@Override
	public int getCount() {
		return topLines.size();
	}

	@Override
	public TopLine getItem(int position) {
		return topLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they come. Every text is set again below, so no stale
			// content survives.
			convertView = LayoutInflater.from(context).inflate(R.layout.home_topline_item, parent, false);
		}
		TopLine topLine = topLines.get(position);
		((TextView) convertView.findViewById(R.id.topline_title)).setText(topLine.getTitle());
		((TextView) convertView.findViewById(R.id.topline_info)).setText("1".equals(topLine.getType())
				? "活动" : topLine.getClassName() + " " + topLine.getUptime());
		return convertView;
	}
}
