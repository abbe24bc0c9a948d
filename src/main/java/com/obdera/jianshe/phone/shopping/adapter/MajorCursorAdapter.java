/*
 * Binds each cursor row to a platform single-line list item that shows its major_name column.
 */
package com.obdera.jianshe.phone.shopping.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * 专业列表，每行显示专业名称
 */
public class MajorCursorAdapter extends CursorAdapter {
	/**
	 * CursorAdapter needs an _id column, and bindView needs major_name; getMajorCursor supplies
	 * rowid as _id for this.
	 */
	public MajorCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("major_name")));
	}
}
