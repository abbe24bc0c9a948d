/*
 * Loads the events list from the HOME_EVENTS_INTERFACE address, taking rows from the activityList
 * array, and shows each event's name and time. Tapping an event opens its phoneLinkUrl in
 * BannerActivity, or shows a toast when it has no link.
 */
package com.obdera.jianshe.phone.single.ui;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obdera.jianshe.phone.app.ui.BannerActivity;
import com.obdera.jianshe.phone.app.ui.TitleListActivity;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 热门活动
 */
public class EventsActivity extends TitleListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load(HomeUrlBuilder.getUrl("HOME_EVENTS_INTERFACE"), "activityList");
	}

	@Override
	protected String getTitleText() {
		return "热门活动";
	}

	@Override
	protected String[] row(JSONObject item) {
		return new String[] { item.optString("activityName"), item.optString("time") };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// optString returns an empty string for a missing key, so missing and blank links both
		// take the toast branch.
		String url = items.get(position).optString("phoneLinkUrl");
		if (url.length() > 0) {
			startActivity(new Intent(this, BannerActivity.class).putExtra("url", url));
		} else {
			Toast.makeText(this, "暂无手机活动详细介绍", Toast.LENGTH_SHORT).show();
		}
	}
}
