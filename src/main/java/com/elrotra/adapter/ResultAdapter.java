/*
 * Shows poll or quiz results, one row per ResultItem, each with an option name, a percent label
 * and a horizontal progress bar. All rows use the same layout, and recycled rows reuse the holder
 * stored in their tag, so the view lookups happen once per inflated row. The row count follows the
 * size of the list passed to the constructor.
 */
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

public class ResultAdapter extends BaseAdapter {

    private ArrayList<ResultItem> items;

    private LayoutInflater inflater;


    /**
     * The list is kept by reference and not copied, so the rows reflect changes the caller makes
     * to it once the list view redraws.
     */
    public ResultAdapter(Context context, ArrayList<ResultItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The three views are looked up only when a row is inflated and are kept in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(
                    Resource.Layout.result_single_radio, null);
            holder = new ResultViewHolder();
            holder.optionText = (TextView) convertView
                    .findViewById(Resource.Id.singleOptionName);
            holder.percentText = (TextView) convertView
                    .findViewById(Resource.Id.singleOptionTxt);
            holder.percentBar = (ProgressBar) convertView
                    .findViewById(Resource.Id.progress_horizontal);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        // getOption() goes to singleOptionName and getPercentText() goes to singleOptionTxt.
        holder.optionText.setText(items.get(position).getOption());
        holder.percentText.setText(items.get(position).getPercentText());
        // ProgressBar clamps getPercent() to the range 0 through its max, which is 100 unless the layout
        // sets it.
        holder.percentBar.setProgress(items.get(position).getPercent());
        return convertView;
    }

    /**
     * A holder is attached to each inflated row as its tag and is read back when the row is
     * recycled.
     */
    public final class ResultViewHolder {

        public TextView optionText;

        public TextView percentText;

        public ProgressBar percentBar;
    }

}
