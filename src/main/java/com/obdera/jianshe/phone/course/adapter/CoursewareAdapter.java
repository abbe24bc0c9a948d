/*
 * Expandable-list adapter with one group per chapter and one child per courseware, each rendered
 * as an indented single text row. setData swaps the list without notifying, so callers must call
 * notifyDataSetChanged afterwards; until data is set the list is empty.
 */
package com.obdera.jianshe.phone.course.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.entity.CourseWare;

/**
 * 课件列表：章为组，课件为子项，视频课件带学习进度
 */
public class CoursewareAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CourseGroup> groups;

	public CoursewareAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CourseGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only called for positions below getGroupCount, so groups is non-null here.
		return groups.get(groupPosition).getCwares().size();
	}

	@Override
	public CourseGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public CourseWare getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getCwares().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private TextView text(View convertView, String text, int padding) {
		// Group and child rows share the same simple layout, so any recycled view can be reused
		// for either; only the padding tells them apart.
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_1, null));
		view.setText(text);
		view.setPadding(padding, 0, 0, 0);
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, getGroup(groupPosition).name, 20);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		CourseWare cw = getChild(groupPosition, childPosition);
		// Only type "1" shows progress: a progress of 0.456 gives 46% via Math.round(45.6).
		return text(convertView, "1".equals(cw.getType())
				? cw.name + "  已学" + Math.round(cw.progress * 100) + "%" : cw.name, 60);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
