/*
 * Shows a paged list of FAQ topics for the current course and user, inside the layout from
 * StateFragment. Logged-in users first see cached topics from FaqDatabase. Each onResume then
 * requests the first page through a URL built by FaqApi and a Volley request; trial users get a
 * fixed message instead. Responses go through onDataLoaded, which replaces faqList on refresh or
 * appends to it on load-more. The shared fields loadMode, startIndex and pageSize decide what the
 * next request asks for.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AnalysisHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.faq.adapter.FaqTopicAdapter;
import com.obdera.jianshe.phone.faq.api.FaqApi;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.db.FaqDatabase;
import com.obdera.jianshe.phone.faq.task.FaqTopicListRequest;
import com.obdera.jianshe.phone.faq.ui.FaqInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* 
 * FAQ板块的Fragment
 */
public class FaqFragment extends StateFragment {
	// 上下文
	private Context context;
	// faq请求的manager
	private FaqApi faqManager;
	// faq缓存的manager
	private FaqDatabase faqCache;
	private LoadErrLayout errLayout;
	/**
	 * Sent with each request; it comes from FaqDatabase when topics are held, otherwise it is
	 * empty.
	 */
	private String cacheKey;
	private String lastItemId;
	/**
	 * Backs the adapter. loadCache can replace this object, so refreshAdapter hands the current
	 * one over through setData.
	 */
	private ArrayList<FaqTopic> faqList = new ArrayList<FaqTopic>();
	private final int MODE_REFRESH = 0;
	private final int MODE_LOAD_MORE = 1;
	// 加载模式:刷新或加载更多
	private int loadMode = MODE_REFRESH;
	private FaqTopicAdapter adapter;
	private XListView listView;
	/**
	 * Counts reloads made back to back while REQUEST_MODE is 101; reset to 0 when a response
	 * arrives in any other mode.
	 */
	private int retryCount = 0;
	/**
	 * Index into faqList of the last long-pressed topic; onActivityResult reads it.
	 */
	private int selectedPosition;
	/**
	 * Static, so one value is shared by every instance; onResponse retries only when it equals
	 * 101.
	 */
	public static int REQUEST_MODE = 100;
	/**
	 * startIndex and pageSize form the paging window sent to FaqApi; refresh resets them to 0 and
	 * 10, and onLoadMore grows them.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	CwareActivity.ListStateListener listener;

	public void setListStateListener(CwareActivity.ListStateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		layout.setBackgroundResource(com.obdera.jianshe.phone.R.color.white);
		context = getActivity();
		faqManager = new FaqApi();
		faqCache = new FaqDatabase();
		// initListView sets errLayout and listView, which initView and setListeners both use, so
		// it has to run first.
		initListView(layout);
		initView(layout);
		setListeners();
		return layout;
	}

	private void initView(LinearLayout layout) {
		if (UserSession.isLoggedIn()) {// 非试用用户进行缓存加载
			loadCache();
		} else {
			// Trial users: loading, error and list are all hidden, and a full-size message view is
			// appended after the list.
			hideLoading();
			errLayout.show(false);
			listView.setVisibility(View.GONE);
			TextView textView = new TextView(getActivity());
			textView.setText("抱歉，该功能暂不提供试用。网校交费学员，请登录后使用");
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(16);
			textView.setPadding(20, 10, 20, 10);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private void initListView(LinearLayout layout) {
		errLayout = getErrLayout();
		listView = new XListView(getActivity());
		listView.setCacheColorHint(Color.parseColor("#00000000")); // 解决listview变色
		listView.setFadingEdgeLength(0); // 解决上下滑动有阴影
		listView.setDivider(null); // 设置listview分割线
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		layout.addView(listView);

		adapter = new FaqTopicAdapter((Activity) context, faqList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setRefreshListener(new XListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at index 0 with 10 items and notifies the listener before
				// requesting.
				loadMode = MODE_REFRESH;
				startIndex = 0;
				pageSize = 10;
				if (listener != null) {
					listener.onListRefresh();
				}
				reload();
			}

			@Override
			public void onLoadMore() {
				loadMode = MODE_LOAD_MORE;
				// Each load-more moves startIndex just past the old pageSize and widens pageSize
				// by 10. Starting from 0/10, the first gives 11/20 and the next gives 21/30.
				startIndex = pageSize + 1;
				pageSize += 10;
				reload();
			}

		}, new String[] { "FaqFragment" });
		// Starts in the loading state, with list and error hidden until cache or network data
		// arrives.
		showLoading();
		errLayout.show(false);
		listView.setVisibility(View.GONE);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// The previous first visible index and the previous screen Y of the first child, kept
		// between onScroll calls.
		private int lastFirstItem = 0;
		private int lastItemY = 0;
		private boolean scrolling = false;

		@Override
		public void onScrollStateChanged(AbsListView absListView,
				int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			try {

				if (listView.getChildCount() > 0) {
					boolean up;
					View item = listView.getChildAt(0);
					int[] l = new int[2];
					item.getLocationOnScreen(l);
					Log.d("onScroll", "firstVisibleItem= " + firstVisibleItem
							+ " , y=" + l[1]);
					// A changed first visible index decides the direction, and a larger index
					// means moving up. Otherwise the first child's screen Y is compared: 300 then
					// 280 means up, and an unchanged Y counts as not up.
					if (firstVisibleItem != lastFirstItem) {
						if (firstVisibleItem > lastFirstItem) {
							up = true;
							Log.i("--->", "向上滑动");
						} else {
							up = false;
							Log.i("--->", "向下滑动");
						}
						lastFirstItem = firstVisibleItem;
						lastItemY = l[1];
					} else {
						if (lastItemY > l[1]) {
							up = true;
							Log.i("--->", "->向上滑动");
						} else if (lastItemY < l[1]) {
							up = false;
							Log.i("--->", "->向下滑动");
						} else {
							up = false;
						}
						lastItemY = l[1];
					}

					// Only upward scrolls are reported to the listener.
					if (up && listener != null) {
						listener.onListScrollUp();
					}
				}

			} catch (Exception e) {
				// Exceptions from measuring the child are logged, so onScroll does not throw.
				Logger.error("FaqFragment", e.toString());
			}
		}
	};

	private void loadCache() {
		// The list becomes visible only when the cache holds at least one topic; otherwise the
		// loading state stays until the network answers.
		faqList = faqCache.getTopics(
				UserSession.getCourseId(), UserSession.getUserId());
		if (faqList != null && faqList.size() > 0) {
			hideLoading();
			listView.setVisibility(View.VISIBLE);
			refreshAdapter();
			setLoadMoreEnabled(faqList);
		}
	}

	private void reload() {
		requestData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 试用用户不加载数据
		if (!UserSession.isLoggedIn()) {
			return;
		}
		// Every resume starts over from the first page in refresh mode, so onDataLoaded replaces
		// the cached topics with the fresh page.
		loadMode = MODE_REFRESH;
		startIndex = 0;
		pageSize = 10;
		reload();
	}

	/**
	 * 加载FAQ数据
	 */
	private void requestData() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			if (faqList != null && faqList.size() > 0) {
				cacheKey = faqCache.getCacheKey(UserSession.getCourseId());
			} else {
				cacheKey = "";
			}
			// 上拉刷新取最后一条数据的ID
			String id = "";
			if (loadMode == MODE_LOAD_MORE) {
				// Load-more passes the id of the last held topic as the position to continue from.
				id = faqList.get(faqList.size() - 1).getId();
			}
			lastItemId = id;

			String url = faqManager.getTopicListUrl(context, UserSession.getSubjectId(),
					UserSession.getCourseId(), lastItemId, cacheKey, startIndex,
					pageSize);
			FaqTopicListRequest topicRequest = new FaqTopicListRequest(
					url, new Response.Listener<List<FaqTopic>>() {
						@Override
						public void onResponse(List<FaqTopic> topics) {
							// The pull indicators are stopped before the data is applied, on
							// success and on error alike.
							stopRefresh();
							onDataLoaded((ArrayList<FaqTopic>) topics);

							// While REQUEST_MODE is 101, each response syncs analytics and
							// reloads. After three such reloads it shows a failure toast instead.
							if (REQUEST_MODE == 101) {
								if (retryCount < 3) {
									retryCount++;
									AnalysisHelper.sync(context);
									reload();
								} else {
									ToastUtil.show(context, "获取数据失败");
								}
							} else {
								retryCount = 0;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopRefresh();
							ToastUtil.show(context, "获取数据失败");
							// false marks a failed request rather than a lost connection, so held
							// topics stay shown and only load-more is turned off.
							showErrorState(false);
						}
					}, context);
			BaseApplication.getInstance().addRequest(topicRequest, "FaqFragment");
		} else {
			// Offline: the pull indicators stop, and the network message appears only when no
			// topics are held.
			stopRefresh();
			showErrorState(true);
			ToastUtil.show(context, "请连接网络");
		}
	}

	/**
	 * Judged on the list passed in; onDataLoaded passes only the newest batch. A batch of 7 turns
	 * pull-to-load off, and a batch of 10 keeps it on.
	 */
	private void setLoadMoreEnabled(List<FaqTopic> list) {
		if (list.size() < 10) {// 如果加载到的数据小于10条,则置状态为END
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * 通过不同的状态来刷新listView和Adapter内的数据
	 * 
	 * @param list
	 *            网络加载或缓存加载到的数据
	 */
	private void onDataLoaded(ArrayList<FaqTopic> list) {
		// An empty or null batch goes to showErrorState(false), which keeps any topics already
		// held.
		if (list == null || list.size() == 0) {
			showErrorState(false);
		} else {
			// 第一次进行加载,加载第一页的数据,则先清空原有的过期数据
			if (list != null && list.size() > 0) {
				hideLoading();
				errLayout.show(false);
				listView.setVisibility(View.VISIBLE);
				switch (loadMode) {
				case MODE_REFRESH:
					faqList.clear();// 清空当前列表中缓存的过期数据,重新加入刷新得到的数据
					faqList.addAll(list);
					refreshAdapter();
					break;
				case MODE_LOAD_MORE:
					faqList.addAll(list);
					refreshAdapter();
					break;
				}
				setLoadMoreEnabled(list);
			}
		}
	}

	/**
	 * 刷新Adapter
	 */
	private void refreshAdapter() {
		// The adapter is rebuilt only if it is missing; otherwise the current faqList is handed
		// over and redrawn.
		if (adapter == null) {
			adapter = new FaqTopicAdapter((Activity) context, faqList);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(faqList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 停止刷新
	 */
	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 进行界面的空显示
	 * 
	 * @param isNetwork
	 *            ,是否因网络断开
	 */
	private void showErrorState(Boolean isNetwork) {
		hideLoading();
		// With topics held, a lost connection only hides the loading view and leaves the list as
		// it was.
		if (isNetwork) {
			if (faqList == null || faqList.size() <= 0) {
				errLayout.show(true);
				errLayout.showRetry(true);
				errLayout.setErrText(" 请连接网络");
			}
		} else {
			// 没有缓存数据时,界面将提示没有找到数据;有数据时,设置只有一页数据
			if (faqList == null || faqList.size() <= 0) {
				errLayout.show(true);
				errLayout.showRetry(false);
				errLayout.setErrText(" 没有找到数据");
			} else {
				listView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * 设置各个界面的事件监听
	 */
	private void setListeners() {

		errLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to refresh mode but keeps startIndex and pageSize as they are.
				loadMode = MODE_REFRESH;
				reload();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(context, FaqInfoActivity.class);
				// Position 0 is the list header, so position 1 maps to faqList index 0.
				mIntent.putExtra("faqEntity", (Serializable) faqList.get(position - 1));
				context.startActivity(mIntent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPosition = position - 1;// Header
				FaqTopic topic = faqList.get(position - 1);
				return true;
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 100 removes the long-pressed topic from faqList and from
		// FaqDatabase, then redraws. The size check skips this when selectedPosition is past the
		// end of the list.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (faqList.size() > selectedPosition) {
				FaqTopic topic = faqList.get(selectedPosition);
				faqList.remove(topic);
				faqCache.deleteTopic(topic, UserSession.getUserId());
				faqCache.clearTopicData(topic.getId());
				refreshAdapter();
			}
		}
	}
}
