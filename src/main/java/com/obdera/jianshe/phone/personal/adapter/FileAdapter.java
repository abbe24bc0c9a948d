/*
 * Shows a list of FileItem entries, building a fresh row for each position with an icon chosen
 * from the directory flag or the type code, plus the name. The list is supplied through setFiles,
 * and the adapter keeps the caller's reference.
 */
package com.obdera.jianshe.phone.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.personal.entity.FileItem;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setFiles is called. getCount reads it directly, so the list must be set before
	 * the adapter is attached to a view.
	 */
	private ArrayList<FileItem> files;

	/**
	 * Replaces the list reference only. The caller must call notifyDataSetChanged.
	 */
	public void setFiles(ArrayList<FileItem> list) {
		files = list;
	}

	public FileAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no icon carries
		// over from an earlier row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.flie_item_layout, null);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_desc);
		TextView tvname = (TextView) view.findViewById(R.id.tv_content);
		// An empty list leaves the row blank.
		if (files.size() > 0) {

			FileItem item = files.get(position);
			// A directory always gets the folder icon, whatever its type. Otherwise types 0 to 3
			// each map to a system icon, so a non-directory of type 1 gets ic_menu_save. Any other
			// type keeps the layout's default background.
			if (item.isDirectory())
				setIconResource(tv_type, R.drawable.folder);
			else if (item.getType() == 0)
				setIconResource(tv_type, android.R.drawable.ic_menu_slideshow);
			else if (item.getType() == 1)
				setIconResource(tv_type, android.R.drawable.ic_menu_save);
			else if (item.getType() == 2)
				setIconResource(tv_type,
						android.R.drawable.ic_menu_sort_alphabetically);
			else if (item.getType() == 3)
				setIconResource(tv_type, android.R.drawable.ic_media_play);
			tvname.setText(item.getName());

		}
		return view;
	}

	/**
	 * The icon is set as the background of a TextView, not as a compound drawable.
	 */
	private void setIconResource(TextView tv_desc, int resId) {
		tv_desc.setBackgroundResource(resId);
	}

}
