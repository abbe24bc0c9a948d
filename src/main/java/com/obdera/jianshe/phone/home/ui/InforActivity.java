/*
 * Lists all top lines of a major and opens the tapped one in WebDetailActivity.
 */
package com.obdera.jianshe.phone.home.ui;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.jianshe.phone.app.ui.TitleListActivity;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;

/**
 * 专业的全部头条
 */
public class InforActivity extends TitleListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the URL with the major id, and the key topLineList, to the inherited load.
		load(HomeUrlBuilder.getUrl("HOME_INFORLIST_INTERFACE") + "?majorID="
				+ getIntent().getStringExtra("majorID"), "topLineList");
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("name") + " 资讯";
	}

	@Override
	protected String[] row(JSONObject item) {
		// Gives the same info line as TopLineAdapter: class name and uptime separated by a space.
		return new String[] { item.optString("title"), item.optString("classname") + " " + item.optString("uptime") };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is used as the index into items, and the item's filepath field
		// becomes the page URL.
		JSONObject item = items.get(position);
		startActivity(new Intent(this, WebDetailActivity.class).putExtra("url", item.optString("filepath"))
				.putExtra("title", item.optString("title")));
	}
}
