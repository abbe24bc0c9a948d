/*
 * Feeds FaqTopic items into a ListView using the platform two-line row. Line one shows the title;
 * line two shows the creation time and the answer count.
 */
package com.obdera.jianshe.phone.faq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.faq.bean.FaqTopic;

import java.util.List;

/**
 * 答疑板主题列表：标题、时间与回答数
 */
public class FaqTopicAdapter extends BaseAdapter {
	private Activity activity;
	private List<FaqTopic> list;

	public FaqTopicAdapter(Activity activity, List<FaqTopic> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * Only swaps the backing list. The list on screen changes only when the adapter is next asked
	 * for its rows, for example after notifyDataSetChanged.
	 */
	public void setData(List<FaqTopic> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is. Only a missing row is inflated, and both text views
		// are overwritten below on every call.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Assumes the list holds at least position+1 items, which getCount guarantees while the
		// list is not replaced mid-layout.
		FaqTopic topic = list.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(topic.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(topic.getCreateTime() + "   "
				+ topic.getAnswerCount() + "个回答");
		return view;
	}
}
