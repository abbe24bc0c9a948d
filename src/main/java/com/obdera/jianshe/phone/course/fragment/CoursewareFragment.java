/*
 * Shows the courseware of the current course as an expandable pull-to-refresh list, choosing paid
 * or free courseware by UserSession.isPaidUser(). Local data is read on a background thread. A
 * handler message then shows it on the main thread and, when online, requests the list from the
 * network, replacing groups only with a non-empty reply. Clicking a video item opens VideoActivity
 * and records its position. On the next onResume() a paid user's progress for that item is
 * fetched, written into the list and stored locally.
 */
package com.obdera.jianshe.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.app.ui.widget.TextDialog;
import com.obdera.jianshe.phone.app.util.BaseClickListener;
import com.obdera.jianshe.phone.course.adapter.CoursewareAdapter;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.request.CacheKeyBuilder;
import com.obdera.jianshe.phone.course.request.CoursewareListRequest;
import com.obdera.jianshe.phone.course.request.CwareProgressRequest;
import com.obdera.jianshe.phone.course.ui.VideoActivity;

import java.util.List;

/**
 * 课件之加载本地数据
 * 
 */
public class CoursewareFragment extends Fragment {
	private EListView listView;
	private List<CourseGroup> groups;
	private CoursewareAdapter adapter;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;
	private Handler handler;
	/**
	 * Either "Cware" or "Free_Cware". It selects the repository query and the request key.
	 */
	private String courseType;
	// 记录当前播放视频的位置
	PlayPosition playPosition = new PlayPosition(-1, -1);
	/**
	 * Id of the last video opened. It is used in the progress URL and in the local progress
	 * update.
	 */
	String cwareId;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(),
				R.layout.fragment_courseware, null);
		// courseType must be set before loadLocalData, and initHandler must run before it, because
		// the worker thread posts to handler.
		initCourseType();
		initViews(rootView);
		setListeners();
		initHandler();
		loadLocalData();
		return rootView;
	}

	private void initCourseType() {
		courseType = UserSession.isPaidUser() ? "Cware"
				: "Free_Cware";
	}

	private void initViews(View v) {
		listView = (EListView) v.findViewById(R.id.expand_listview_courseware);
		// Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);

		listView.setGroupIndicator(null);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		errLayout = (LoadErrLayout) v.findViewById(R.id.load_err_layout);
		loadingLayout = (LoadingLayout) v.findViewById(R.id.loading_layout);
	}

	private void initHandler() {
		// Created in onCreateView on the main thread, so handleMessage touches views there while
		// the worker thread only fills groups.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// This value matches the one sent by loadLocalData's thread.
				case 21:
					hideLoading();
					refreshList();
					requestIfOnline();
					break;
				}
			}
		};
	}

	private void refreshList() {
		// The adapter is built once, and only then is the first group expanded. Later calls swap
		// the data in place. A null or empty groups shows the error text instead.
		if (groups != null && groups.size() != 0) {
			if (adapter == null) {
				adapter = new CoursewareAdapter(getActivity());
				adapter.setData(groups);
				listView.setAdapter(adapter);
				listView.expandGroup(0);
			} else {
				adapter.setData(groups);
				adapter.notifyDataSetChanged();
			}
		} else {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText("暂无数据！");
		}
	}

	private void loadLocalData() {
		// The repository read runs off the main thread, and its result reaches the UI only through
		// the message to handler.
		new Thread() {

			@Override
			public void run() {
				if ("Cware".equals(courseType)) {
					groups = CourseWareRepository.getCwares(UserSession.getCourseId(),
							UserSession.getUid());
				} else if ("Free_Cware".equals(courseType)) {
					groups = CourseWareRepository.getFreeCwares(UserSession.getCourseId());
				}

				handler.sendEmptyMessage(21);
			}
		}.start();
	}

	private void requestIfOnline() {
		// With no local data, going offline shows the error. With local data, going offline keeps
		// it silently, and going online refreshes either way.
		if (groups == null || groups.isEmpty()) {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestCoursewares();
			} else {
				// hideLoading also hides errLayout, so the error is shown after it.
				hideLoading();
				errLayout.setVisibility(View.VISIBLE);
				errLayout.setErrText("网络断开,请连接后重试");
			}
		} else {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestCoursewares();
			}
		}
	}

	private void requestCoursewares() {
		String url = CacheKeyBuilder.build(courseType, getActivity());
		CoursewareListRequest request = new CoursewareListRequest(getActivity(), url,
				courseType, new Response.Listener<List<CourseGroup>>() {

					@Override
					public void onResponse(List<CourseGroup> response) {
						// A null or empty response keeps the previous groups, so a blank reply
						// never wipes a list already shown. refreshList still runs and shows the
						// error only if groups is empty.
						if (response != null && response.size() != 0) {
							groups = response;
						}
						hideLoading();
						refreshList();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						if (groups == null || groups.isEmpty()) {
							errLayout.setVisibility(View.VISIBLE);
							errLayout.setErrText("数据加载失败,请稍后重试");
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, "");
	}

	/**
	 * Also hides errLayout, so callers that need the error must show it again afterwards.
	 */
	private void hideLoading() {
		if (listView != null)
			listView.stopRefresh();
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
		if (errLayout != null)
			errLayout.setVisibility(View.GONE);
	}

	private void setListeners() {
		listView.setOnChildClickListener(new BaseClickListener(getActivity(), "tabclassroomSubjectSourse") {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					// With no data, the click goes straight to the base listener.
					if (groups == null || groups.isEmpty()) {
						return super.onChildClick(parent, v, groupPosition,
								childPosition, id);
					}

					// Positions out of range throw, and the catch below prints the exception. The
					// base listener still runs.
					CourseWare cware = groups.get(groupPosition)
							.getCwares().get(childPosition);
					if (cware == null)
						return super.onChildClick(parent, v, groupPosition,
								childPosition, id);

					// Type "1" opens the video and records its position so onResume() can refresh its
					// progress afterwards. Every other type shows its content in a dialog.
					if (cware.getType().equals("1")) {
						cwareId = cware.getCwareId();
						playPosition.groupPosition = groupPosition;
						playPosition.childPosition = childPosition;
						Intent intent = new Intent(CoursewareFragment.this.getActivity(), VideoActivity.class);
						intent.putExtra("cware_extra", cware);
						CoursewareFragment.this.startActivity(intent);
					} else {
						final TextDialog dialog = new TextDialog(CoursewareFragment.this.getActivity());
						dialog.show();
						dialog.getTitleView().setVisibility(View.GONE);
						dialog.getContentView().setText(cware.getContent());
						dialog.getContentView().setGravity(Gravity.LEFT);
						dialog.getContentView().setPadding(ScreenUtil.dip2px(15),
								ScreenUtil.dip2px(20), ScreenUtil.dip2px(15),
								ScreenUtil.dip2px(40));
						dialog.getCancelButton().setVisibility(View.GONE);
						dialog.getConfirmButton().setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.getTitleView().setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The base listener always runs last, and its return value is the click result.
				return super.onChildClick(parent, v, groupPosition,
						childPosition, id);
			}
		});
		listView.setRefreshListener(new EListView.RefreshListener() {

			@Override
			public void onRefresh() {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					requestCoursewares();
				} else {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
					// Offline, the pull indicator is stopped so the list does not stay in the
					// refreshing state.
					hideLoading();
				}

			}

			@Override
			public void onLoadMore() {

			}
		}, 90768);
		errLayout.setRetryListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					// The loading layout is shown before the request, and the response hides it
					// again through hideLoading.
					loadingLayout.setVisibility(View.VISIBLE);
					requestCoursewares();
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 播放记录
	 * 
	 */
	private class PlayPosition {
		public int childPosition = 0;
		public int groupPosition = 0;

		public PlayPosition(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 如果跳到视频，又返回，因为观看进度在外部改变，此处需要请求更新ui
		if (getActivity() != null && UserSession.isPaidUser()
				&& playPosition.groupPosition >= 0
				&& playPosition.childPosition >= 0) {
			// Example: clicking group 1, child 3 records (1, 3). Returning from the video builds
			// the progress URL from cwareId and requests it.
			String url = CacheKeyBuilder.build(
					"Get_CwareProgress",
					getActivity(), cwareId, "");
			CwareProgressRequest request = new CwareProgressRequest(getActivity(), url,
					new Response.Listener<Double>() {

						@Override
						public void onResponse(Double progress) {
							// The progress is written into the recorded item, and both lists are
							// updated in place at the same indexes before redrawing.
							try {
								int childPos = playPosition.childPosition;
								CourseGroup cg = groups
										.get(playPosition.groupPosition);
								List<CourseWare> cwares = cg.getCwares();
								CourseWare cw = cwares.get(childPos);
								cw.setProgress(progress);
								// Remove and re-add at the same index keep the order unchanged. If
								// groups has since been replaced by a list of another shape, get
								// throws. The catch then leaves the recorded position set.
								cwares.remove(childPos);
								cwares.add(childPos, cw);
								cg.setCwares(cwares);
								groups.remove(playPosition.groupPosition);
								groups.add(playPosition.groupPosition, cg);
								hideLoading();
								refreshList();
								// The position is reset only after a successful update, so a later
								// onResume() with no new click sends no request.
								playPosition.childPosition = playPosition.groupPosition = -1;
								// progress + "" turns the Double into text, for example 0.5
								// becomes "0.5", before it is stored for cwareId.
								CourseWareRepository.updateProgress(progress + "",
										cwareId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			BaseApplication.getInstance().addToRequestQueue(request, "");
		}
	}

}
