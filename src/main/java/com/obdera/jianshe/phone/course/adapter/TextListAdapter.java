/*
 * Base for lists that show one line of text per row. A subclass only turns an item into a string;
 * this class handles counting, lookup and building rows from the platform's single-text row
 * layout.
 */
package com.obdera.jianshe.phone.course.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 每行一段文字的列表
 */
public abstract class TextListAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> list;

	public TextListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	protected abstract String getText(T item);

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given. The cast assumes that row also came from the
		// single-TextView layout.
		TextView view = (TextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_1, null));
		view.setText(getText(getItem(position)));
		return view;
	}
}
