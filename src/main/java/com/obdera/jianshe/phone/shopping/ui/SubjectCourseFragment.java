/*
 * Shows the subjects of one major as groups of courses in an expandable list read from the local
 * database, and asks the network for them when they are missing. The major comes from the
 * "Major_Id" argument, and -1 means there is none, so nothing loads. onResume runs loadCourses,
 * which checks that the major has subjects and that each subject has courses and starts
 * requestCourses if not. It then runs bindCourses, which sets the title and fills the adapter with
 * groups. A successful request repeats that pair, while a failure or missing network only stops
 * the indicators. The host must be a BaseTitleActivity.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.shopping.adapter.SubjectCourseAdapter;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.model.SubjectGroup;
import com.obdera.jianshe.phone.shopping.request.CourseRequestParams;
import com.obdera.jianshe.phone.shopping.task.DataRequest;
import com.obdera.jianshe.phone.shopping.util.ExpandableHelper;
import com.obdera.frame.widget.ToastUtil;

import android.util.Log;

import java.util.List;

/**
 * 选择科目和课程的视图
 * 
 */
public class SubjectCourseFragment extends Fragment {
	private EListView expandList;
	/**
	 * Subject cursor from the latest bind, closed before the next one replaces it.
	 */
	private Cursor cursor;
	private ShoppingDataProvider dataProvider;
	private SubjectCourseAdapter courseAdapter;
	
	// 本地无数据时已从网络重新获取的次数
	int retryCount = 0;
	/**
	 * With no major id a pull only stops the refresh indicator.
	 */
	private EListView.RefreshListener refreshListener = new EListView.RefreshListener() {
		@Override
		public void onLoadMore() {
		}
		@Override
		public void onRefresh() {
			int majorId = getMajorId();
			if (majorId != -1) {
				requestCourses(majorId);
			} else if (expandList != null) {
				expandList.stopRefresh();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here and closed in onDestroy; every query in between goes through it.
		dataProvider = new ShoppingDataProvider(getActivity());
	}

	@Override
	public void onDestroy() {
		if (dataProvider != null) {
			dataProvider.close();
		}
		super.onDestroy();
	}

	private void loadCourses() {
		int majorId = getMajorId();
		if (majorId != -1) {

			Cursor subjectCursor = dataProvider.getSubjectCursor(majorId);
			if (subjectCursor != null) {
				if (subjectCursor.getCount() > 0) {

					subjectCursor.moveToFirst();
					// Walks the subjects in order. The first subject with no courses starts one
					// fetch for the whole major and returns, so later subjects are not checked.
					while (!subjectCursor.isAfterLast()) {
						Cursor courseCursor = null;
						try {
							int subject_id = subjectCursor
									.getInt(subjectCursor
											.getColumnIndex("subject_id"));
							courseCursor = dataProvider
									.getCourseCursor(subject_id);
							if (courseCursor == null
									|| courseCursor.getCount() <= 0) {
								// Shares retryCount with the empty-subject branch, so both checks
								// together start at most two automatic fetches.
								if (retryCount++ < 2) {
									if (getActivity() != null) {
										((BaseTitleActivity) getActivity())
												.hideLoadingProgress();
										((BaseTitleActivity) getActivity())
												.showLoadingProgress();
									}
									requestCourses(majorId);
								}
								// Closed before the early return; the finally block still closes
								// the course cursor.
								subjectCursor.close();
								return;
							}
						} finally {
							if (courseCursor != null) {
								courseCursor.close();
							}
						}
						subjectCursor.moveToNext();
					}
					subjectCursor.close();

				} else {
					subjectCursor.close();
					// Post-increment: retryCount 0 and 1 fetch, and 2 or more do nothing.
					if ((retryCount++) < 2) {
						if (getActivity() != null) {
							((BaseTitleActivity) getActivity()).hideLoadingProgress();
							((BaseTitleActivity) getActivity()).showLoadingProgress();
						}
						requestCourses(majorId);
					}
					
				}
			}

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadCourses();
		// Binding right after loadCourses shows local data at once, even while a fetch runs;
		// onSuccess binds again with the new rows.
		bindCourses();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(
				R.layout.fragment_choose_subject_and_course, null);
		expandList = (EListView) root.findViewById(R.id.exlv);
		expandList.setPullRefreshEnable(true);
		expandList.setPullLoadEnable(false);
		expandList.setRefreshListener(refreshListener, 0);
		return root;
	}

	public void bindCourses() {
		int majorId = getMajorId();
		if (majorId != -1) {
			String majorName = dataProvider.getMajorName(majorId);
			if (majorName != null) {
				if (getActivity() != null) {
					((BaseTitleActivity) getActivity()).setTitle(majorName);
				}
			}
			// The previous subject cursor is closed before a new one is taken.
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
			cursor = dataProvider.getSubjectCursor(majorId);
			
			if (cursor != null) {
				
				if (getActivity() != null) {
					// If no groups come back, the cursor is closed and the list keeps whatever it
					// showed before.
					List<SubjectGroup> groups = dataProvider.buildGroups(cursor, dataProvider);
					if (groups.size() > 0) {
						if (courseAdapter == null) {
							// The adapter is built once; later binds only replace its groups.
							courseAdapter = new SubjectCourseAdapter(getActivity(), groups, majorId);
						} else {
							courseAdapter.updateGroups(groups);
							courseAdapter.notifyDataSetChanged();
						}
						expandList.setVisibility(View.VISIBLE);
						expandList.setAdapter(courseAdapter);
						expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							// Returning true consumes the click, so the groups opened by expandAll
							// cannot be collapsed.
							@Override
							public boolean onGroupClick(ExpandableListView parent,
									View v, int groupPosition, long id) {
								// do not close group when clicked
								return true;
							}

						});
						ExpandableHelper.expandAll(expandList, courseAdapter);
					} else {
						Log.d("shop",
								"chooose subject and course cursor count is 0");
						cursor.close();
						cursor = null;
					}

				}

			}
		}

	}
	

	/**
	 * Gives -1 when there are no arguments or the key is absent, and every caller treats that as
	 * no major.
	 */
	private int getMajorId() {
		int majorId = -1;
		Bundle bundle = getArguments();
		if (bundle != null) {
			majorId = bundle.getInt("Major_Id", -1);
		}
		return majorId;
	}
	
	private void requestCourses(int majorId) {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			DataRequest dataRequest;
			// A logged-in request carries the user id; otherwise the params are built without one.
			if (UserSession.isLoggedIn()) {
				CourseRequestParams params = new CourseRequestParams(dataProvider, majorId, UserSession.getUserId(), getContext());
				dataRequest = new DataRequest(params);
			} else {
				CourseRequestParams params = new CourseRequestParams(dataProvider, majorId, getContext());
				dataRequest = new DataRequest(params);
			}
			dataRequest.setCallback(new DataRequest.Callback() {

				@Override
				public void onSuccess(Object result) {
					if (expandList != null) {
						expandList.stopLoadMore();
						expandList.stopRefresh();
					}
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
					// The check runs again, and it can start another request if data is still
					// missing and retries remain.
					loadCourses();
					bindCourses();
				}

				@Override
				public void onFailure(Object error) {
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
					if (expandList != null) {
						expandList.stopLoadMore();
						expandList.stopRefresh();
					}
					ToastUtil.show(getActivity(), "数据获取失败");
				}
			});
			dataRequest.execute();
		} else {
			if (getActivity() != null) {
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			}
			if (expandList != null) {
				expandList.stopLoadMore();
				expandList.stopRefresh();
			}
			ToastUtil.show(getActivity(), ToastUtil.Type.NET_WARN);
		}
	}
	
}
