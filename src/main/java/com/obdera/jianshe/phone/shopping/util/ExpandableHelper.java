/*
 * Expands every group of an expandable list, taking the group count from the adapter passed in
 * rather than from the list.
 */
package com.obdera.jianshe.phone.shopping.util;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 展开全部分组
 */
public class ExpandableHelper {
	public static void expandAll(ExpandableListView list, ExpandableListAdapter adapter) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
	}
}
