package com.elrotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.vo.ResultItem;

import java.util.ArrayList;

/**
 * Shows one result_single_radio row per ResultItem: two texts and a progress bar.
 */
public class ResultAdapter extends BaseAdapter {

    private ArrayList<ResultItem> items;

    private LayoutInflater inflater;


    public ResultAdapter(Context context, ArrayList<ResultItem> items) {
        this.items = items;
        inflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultViewHolder holder = null;
        // The holder is made only when a row is inflated. Recycled rows reuse the lookups stored
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    Resource.Layout.result_single_radio, null);
            holder = new ResultViewHolder();
            holder.a = (TextView) convertView
                    .findViewById(Resource.Id.singleOptionName);
            holder.b = (TextView) convertView
                    .findViewById(Resource.Id.singleOptionTxt);
            holder.c = (ProgressBar) convertView
                    .findViewById(Resource.Id.progress_horizontal);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        // b() goes to singleOptionName and a() goes to singleOptionTxt.
        holder.a.setText(items.get(position).b());
        holder.b.setText(items.get(position).a());
        // ProgressBar clamps c() to the range 0 through its max, which is 100 unless the layout
        // sets it.
        holder.c.setProgress(items.get(position).c());
        return convertView;
    }

    public final class ResultViewHolder {

        public TextView a;

        public TextView b;

        public ProgressBar c;
    }

}
