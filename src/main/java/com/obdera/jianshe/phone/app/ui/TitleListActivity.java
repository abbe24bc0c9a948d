/*
 * Base list screen. onCreate lays out the title bar, the list and the empty text, and subclasses
 * then feed rows either locally through show or from the server through load. row turns each
 * JSONObject into one or two text lines, and taps go to onItemClick, which does nothing unless
 * overridden.
 */
package com.obdera.jianshe.phone.app.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;

/**
 * 标题栏加列表的页面：列表来自服务器的JSON数组或本地数据
 */
public abstract class TitleListActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Backing list of the adapter; show replaces its contents in place so the adapter keeps
	 * pointing at the same list.
	 */
	protected final List<JSONObject> items = new ArrayList<JSONObject>();
	private TextView emptyView;
	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getTitleText is called during this onCreate, so subclasses must not rely on fields they
		// set later in their own onCreate.
		setTitleView(getTitleText());
		getLayoutInflater().inflate(R.layout.title_list, root);
		emptyView = (TextView) findViewById(R.id.list_empty);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// super.getView first fills text1 with the item's toString. Both lines are
				// overwritten here, and the second is blanked when row returns a single string.
				String[] row = row(getItem(position));
				((TextView) view.findViewById(android.R.id.text1)).setText(row[0]);
				((TextView) view.findViewById(android.R.id.text2)).setText(row.length > 1 ? row[1] : "");
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected abstract String getTitleText();

	/** 一行的主副两行文字 */
	protected abstract String[] row(JSONObject item);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** 显示数据；为空时显示提示 */
	protected void show(List<JSONObject> data, String emptyText) {
		items.clear();
		items.addAll(data);
		adapter.notifyDataSetChanged();
		emptyView.setText(emptyText);
		// The message is shown only when the new data is empty, but its text is set either way.
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 从服务器取列表：{"code":"1", listKey:[...]} */
	protected void load(String url, final String listKey) {
		// When offline, the screen goes straight to an empty list with a network message and no
		// request is sent.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			show(new ArrayList<JSONObject>(), "网络不给力哦...");
			return;
		}
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<JSONObject> data = new ArrayList<JSONObject>();
				String empty = "暂无数据";
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray array = obj.optJSONArray(listKey);
					// With listKey teacherList, the response {"code":"1","teacherList":[{…},{…}]}
					// gives two rows. A code other than "1", or a missing array, shows msg, or
					// "获取数据失败" when there is none. Code "1" with an empty array shows "暂无数据".
					if ("1".equals(obj.optString("code")) && array != null) {
						for (int i = 0; i < array.length(); i++) {
							data.add(array.getJSONObject(i));
						}
					} else {
						empty = obj.optString("msg", "获取数据失败");
					}
				} catch (Exception e) {
					empty = "获取数据失败";
				}
				show(data, empty);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				show(new ArrayList<JSONObject>(), "获取数据失败");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, getClass().getSimpleName());
	}
}
