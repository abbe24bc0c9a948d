/*
 * Serves a fixed four-entry share menu, with one row per index drawn from two parallel arrays: an
 * icon and a label.
 */
package com.obdera.jianshe.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;

public class ShareAdapter extends BaseAdapter {

	/**
	 * Parallel to PLATFORMS, and getCount uses this array's length, so both arrays must stay the
	 * same length and order. Index 1 gives the QQ icon and "QQ好友".
	 */
	private static final int[] ICONS = {
			R.drawable.ic_wechat_normal, R.drawable.ic_qq_normal, R.drawable.ic_qqzone_normal,R.drawable.ic_friend_normal};
	private static final String[] PLATFORMS = {
			"微信好友","QQ好友", "QQ空间", "朋友圈"};
	private Context context;

	public ShareAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return ICONS.length;
	}

	/**
	 * getItem returns null and getItemId returns 0, so click handlers must use the position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call, ignoring convertView.
		View view = View.inflate(context, R.layout.item_pop_share, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.icon);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_share_name);
		iv_icon.setImageResource(ICONS[position]);
		tv_name.setText(PLATFORMS[position]);
		return view;
	}
}
