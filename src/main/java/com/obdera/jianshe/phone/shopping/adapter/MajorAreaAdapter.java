/*
 * Feeds majors to a list view sorted by their grouping letter, and shows the letter header only on
 * the first row of each letter group. setItems sorts and swaps the list, and getPositionForSection
 * finds where a letter's group starts; getView uses it to decide each header.
 */
package com.obdera.jianshe.phone.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.model.MajorAreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按首字母分组的专业列表，每组第一行显示字母
 */
public class MajorAreaAdapter extends BaseAdapter {
	private final Context context;
	private List<MajorAreaItem> items = new ArrayList<MajorAreaItem>();

	public MajorAreaAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<MajorAreaItem> items) {
		// Sorts the caller's list in place and then keeps that same list, so the caller sees the
		// new order too. The sort is stable, so majors sharing a letter keep their incoming order,
		// and '#' sorts ahead of the letters. A null sortLetter throws here.
		Collections.sort(items, new Comparator<MajorAreaItem>() {
			@Override
			public int compare(MajorAreaItem a, MajorAreaItem b) {
				return a.sortLetter.compareTo(b.sortLetter);
			}
		});
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * 字母所在分组的第一行，没有时返回-1
	 */
	public int getPositionForSection(int sectionChar) {
		// A linear scan is enough because setItems left the list sorted, so the first match is the
		// group's first row. A letter that no item has gives -1.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).sortLetter.charAt(0) == sectionChar) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MajorAreaItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_major_area, parent, false);
		}
		MajorAreaItem item = items.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		catalog.setText(item.sortLetter);
		// Example: sorted letters A, A, B put the first A at 0, so row 0 shows 'A', row 1 hides
		// its header (0 ≠ 1) and row 2 shows 'B'. GONE also removes the header's space.
		catalog.setVisibility(getPositionForSection(item.sortLetter.charAt(0)) == position ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(item.courseEduName);
		return convertView;
	}
}
