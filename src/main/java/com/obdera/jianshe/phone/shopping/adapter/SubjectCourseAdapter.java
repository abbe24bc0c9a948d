/*
 * Shows subjects as expandable groups and their courses as checkbox rows. Each row takes its
 * bought and selected state from its CourseItem. A tap on a row stores the new checked state both
 * on the item and in the shared selection table through ShoppingDataProvider, which the
 * selected-courses page later reads.
 */
package com.obdera.jianshe.phone.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.model.CourseItem;
import com.obdera.jianshe.phone.shopping.model.SubjectGroup;

import java.util.List;

/**
 * 科目为组、课程为子项；勾选课程加入已选，已购买的课程不能勾选
 */
public class SubjectCourseAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<SubjectGroup> groups;

	public SubjectCourseAdapter(Context context, List<SubjectGroup> groups, int majorId) {
		this.context = context;
		this.groups = groups;
	}

	/**
	 * Swaps the data without notifying the list, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void updateGroups(List<SubjectGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).courses.size();
	}

	@Override
	public SubjectGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public CourseItem getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).courses.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groups.get(groupPosition).id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).id;
	}

	@Override
	public boolean hasStableIds() {
		// Ids stay stable because group ids are subject ids and child ids are course ids taken
		// from the stored rows.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final CourseItem course = getChild(groupPosition, childPosition);
		// A recycled view is cast back to CheckBox, which holds because this method is the only
		// source of child views.
		CheckBox box = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
		// Bought courses use the bought string and are disabled on the next line so they can't be
		// ticked. Both strings are formatted with the name first, then the price.
		box.setText(context.getString(course.bought ? R.string.shop_course_bought : R.string.shop_course_price,
				course.name, course.price));
		box.setEnabled(!course.bought);
		box.setChecked(course.selected);
		// The listener is attached again on every bind, so it acts on the course now shown and not
		// on the one a recycled box showed before.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				course.selected = ((CheckBox) v).isChecked();
				new ShoppingDataProvider(context).setSelected(course.id, course.selected);
			}
		});
		return box;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false leaves taps to the checkbox itself instead of the list's child-click
		// handling.
		return false;
	}
}
