/*
 * Binds a list of DeviceInfo to list rows, inflating each row once and caching its child views in
 * a ViewHolder stored as the view tag. Only the device name is written per position.
 */
package com.obdera.jianshe.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** 显示设备列表的适配器
 *
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * The constructor replaces the initial empty list with the caller's list reference. Later
     * changes to that list appear after notifyDataSetChanged.
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    private Context context;

    public DeviceListAdapter(Context context, List<DeviceInfo> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views looked up only when there is no recycled view.
        // Recycled rows reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.his_device_list_item, null);
            viewHolder.tvDeviceName = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_name);
            viewHolder.tvDeviceInfo = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_info);
            viewHolder.tvSelf = (TextView) convertView
                    .findViewById(R.id.tv_self);
            viewHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only tvDeviceName is filled. The other holder views keep whatever text the layout or an
        // earlier row gave them.
        DeviceInfo device = deviceList.get(position);
        viewHolder.tvDeviceName.setText(device.getDeviceName());
        return convertView;
    }

    private static class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceInfo;
        TextView tvSelf;
        View line;
    }

}
