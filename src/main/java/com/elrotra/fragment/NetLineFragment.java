/*
 * Lists the server line groups held by ServerListManager, one row per group, with one button per
 * line laid out in a fixed grid. The button whose IP equals AppConfig.serverIp is highlighted.
 * Tapping any other line writes its IP and the derived RTMP URL into AppConfig and moves the
 * highlight across every button still attached. It then asks MainScene to change line and close
 * the panel. The adapter's itemViews list ties these together: buttons are added on each bind and
 * removed when their row is recycled.
 */
package com.elrotra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.common.AppConfig;
import com.elrotra.common.ServerListManager;
import com.elrotra.view.FixGridLayout;
import com.elrotra.vo.LineGroup;
import com.elrotra.vo.NetLine;

import java.util.ArrayList;
import java.util.List;

public class NetLineFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(Resource.Layout.netchange_layout,
				container, false);
		closeBtn = (Button) rootView.findViewById(Resource.Id.id_closeBtn);
		
		// The adapter keeps this list and reads it on every getCount and getView call.
		lines = ServerListManager.getInstance().getLineGroups();
		lineList = (ListView) rootView.findViewById(Resource.Id.id_lineList);
		lineList.setAdapter(new LineAdapter(getActivity(), lines));
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainScene)getActivity()).closeNetLinePanel();
			}
		});
		return rootView;
	}

	private List<LineGroup> lines;
	private ListView lineList;
	private View rootView;
	private Button closeBtn;

	public class LineAdapter extends BaseAdapter
	{
		private List<LineGroup> lines;
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Reassigned at the start of each getView, so it only holds meaning during a single bind.
		 */
		private ViewHolder holder;
		/**
		 * Every line button currently attached to a row, across all rows; the click handler walks
		 * it to move the highlight.
		 */
		private ArrayList<View> itemViews = new ArrayList<View>();
		private boolean hasSelection = false;
		public LineAdapter(Context context, List<LineGroup> lines)
		{
			this.context = context;
			this.lines = lines;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return lines.size();
		}

		@Override
		public Object getItem(int position)
		{
			return lines.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			holder = null;
			final LineGroup group = lines.get(position);
			// A new row is inflated once. Its line buttons are built on every bind below, so a
			// recycled row shows only the lines of its new group.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(Resource.Layout.netline_item, null);
				holder.lineTypeText = (TextView) convertView.findViewById(Resource.Id.id_lineTypeTXT);
				
				holder.itemContainer = (FixGridLayout) convertView.findViewById(Resource.Id.id_itemContainer);
				// For example, at density 2.0, 40dp gives 80.5, which is cast to 80 px, and 120dp
				// gives 240 px.
				holder.itemContainer.setmCellHeight((int) dpToPx(40));
				holder.itemContainer.setmCellWidth((int) dpToPx(120));

				// The grid width is taken from the list's width only when a row is first created,
				// not on reuse.
				holder.itemContainer.setWidth(parent.getWidth());
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				// A recycled row first drops the buttons of the group it showed before.
				for (int i = 0; i < holder.itemContainer.getChildCount(); i++)
				{
					// ArrayList.remove(Object) matches by equals, which for a View is identity, so
					// only this row's own buttons leave the list.
					itemViews.remove(holder.itemContainer.getChildAt(i));
				}
				holder.itemContainer.removeAllViews();
			}

			ArrayList<NetLine> items = group.getLines();
			for (int i = 0; i < items.size(); i++)
			{
				final NetLine item = items.get(i);
				// Inflated with no parent and then added to the grid, which supplies the layout
				// parameters.
				View itemView = inflater.inflate(Resource.Layout.netline_item_btn, null);
				holder.itemContainer.addView(itemView);
				// The tag carries the NetLine, so the click handler reads the line from the tapped
				// view instead of capturing the loop variable.
				itemView.setTag(item);
				itemViews.add(itemView);
				TextView lineName = (TextView) itemView.findViewById(Resource.Id.id_lineNameTXT);
				lineName.setText(item.getName());
				ImageView lineStatus = (ImageView) itemView.findViewById(Resource.Id.id_lineStatusIcon);
				// Every line gets the same status icon.
				lineStatus.setImageResource(Resource.Drawable.netgood);
				// The initial highlight applies when this line's IP equals the current
				// serverIp.
				if(item.getIp().equals(AppConfig.serverIp)){
					itemView.setBackgroundResource(Resource.Drawable.netline_selected);
				}else{
					itemView.setBackgroundResource(Resource.Drawable.netline_boader);
				}
				
				itemView.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						NetLine line = (NetLine) v.getTag();
						Log.d("rtmp ip---->>", line.getIp());
						// Tapping the line already in use does nothing, and the panel stays open.
						if(!line.getIp().equals(AppConfig.serverIp)){
							
							AppConfig.serverIp = line.getIp();
							AppConfig.rtmpUrl = "rtmp://" + line.getIp() + "/videochat";

							// Buttons in every row are re-styled, not just the tapped row, so only
							// the new line stays highlighted.
							for (int i = 0; i < itemViews.size(); i++)
							{
								View itemView = itemViews.get(i);
								NetLine lineTemp = (NetLine) itemView.getTag();

								if (!lineTemp.getIp().equals(AppConfig.serverIp))
								{
									itemView.setBackgroundResource(Resource.Drawable.netline_boader);
								}
								else
								{
									itemView.setBackgroundResource(Resource.Drawable.netline_selected);
								}

							}

							((MainScene)getActivity()).changeLine();
							((MainScene)getActivity()).closeNetLinePanel();
						}
					}
				});

			}

			holder.lineTypeText.setText(group.getName());
			return convertView;
		}

	}

	/**
	 * Caches the row's title and grid so a recycled row skips the lookups.
	 */
	public final class ViewHolder
	{
		public TextView lineTypeText;
		public FixGridLayout itemContainer;
	}

	/**
	 * The 0.5 added here rounds to nearest once the caller truncates to int.
	 */
	private float dpToPx(int dp)
	{

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		return displayMetrics.density * dp + 0.5f;
	}
}
