/*
 * Binds the exam center list to an XListView and drives its loading through the host's handler. On
 * creation, a fresh cache entry sends -1 so the host reads local data. Otherwise the list is
 * fetched, stored with ExamCenterDao and sent back as what 1 with the items, or as what 2 on any
 * failure. The host then passes the items into setData, and tapping an item starts ExamActivity
 * for that paper with cmd 0.
 */
package com.obdera.jianshe.phone.exam.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.data.BaseCache;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.exam.data.ExamCenterDao;
import com.obdera.jianshe.phone.exam.entity.ExamCenterItem;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;
import com.obdera.jianshe.phone.exam.request.ExamRequestBuilder;
import com.obdera.jianshe.phone.exam.ui.ExamActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 考试中心列表：缓存新时发消息-1读本地；否则请求服务器，存库后发消息1（obj为列表），失败发2。点击试卷开始做题
 */
public class ExamCenterController implements XListView.RefreshListener {
	public XListView listView;
	private final Activity activity;
	private final Handler handler;
	private final ArrayList<ExamCenterItem> items = new ArrayList<ExamCenterItem>();
	private final ArrayAdapter<ExamCenterItem> adapter;
	private CwareActivity.ListStateListener listener;

	public ExamCenterController(Activity activity, Handler handler, String type) {
		this.activity = activity;
		this.handler = handler;
		listView = (XListView) activity.findViewById(R.id.exam_center_list);
		adapter = new ArrayAdapter<ExamCenterItem>(activity, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((ExamCenterItem) parent.getItemAtPosition(position));
			}
		});
		// 与ExamCenterFragment更新缓存时用的键相同
		if (BaseCache.isFresh(ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_CENTER_INTERFACE")
				+ UserSession.getSubjectId() + UserSession.getUserId())) {
			handler.sendEmptyMessage(-1);
		} else {
			request();
		}
	}

	private void request() {
		// Subject and user are captured when the request starts, so the save and the reread use
		// the same keys even if the session changes before the reply.
		final String subjectId = UserSession.getSubjectId();
		final String userId = UserSession.getUserId();
		String url = StringUtil.buildUrl(ApiUrls.getUrl("examapi", "EXAM_QZ_CENTER_INTERFACE"),
				new ExamRequestBuilder(activity).params("eduSubjectID", subjectId));
		BaseApplication.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if ("1".equals(json.optString("code"))) {
						// Items are read back from the database after saving rather than built
						// from the JSON, so the list shows what was stored.
						ExamCenterDao.save(subjectId, userId, json.getJSONArray("centerList"));
						handler.obtainMessage(1, ExamCenterDao.getItems(subjectId, userId)).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A code other than "1", a missing centerList, or any parse or database error all
				// end here as what 2.
				handler.sendEmptyMessage(2);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(2);
			}
		}));
	}

	public void setListStateListener(CwareActivity.ListStateListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<ExamCenterItem> data) {
		items.clear();
		items.addAll(data);
		// items is the adapter's backing list, so refilling it in place and notifying updates the
		// view.
		adapter.notifyDataSetChanged();
	}

	private void open(ExamCenterItem item) {
		Intent intent = new Intent(activity, ExamActivity.class);
		intent.putExtra("paper", item.paper);
		intent.putExtra("center", item.center);
		intent.putExtra("cmd", 0);
		activity.startActivity(intent);
	}

	@Override
	public void onRefresh() {
		if (listener != null) {
			listener.onListRefresh();
		}
		// A refresh always asks the server, ignoring cache freshness.
		request();
	}

	@Override
	public void onLoadMore() {
		// There is no paging, so load more stops at once.
		listView.stopLoadMore();
	}
}
