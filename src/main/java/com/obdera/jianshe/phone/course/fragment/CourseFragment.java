/*
 * Shows a user's course subjects, or in major mode a fixed list of recommended majors from the
 * "major" argument, as a non-scrolling tab strip added below the views from StateFragment. In
 * subject mode the list comes from local queries and then from a network request. The static
 * userId and needRefresh decide in onResume() when to load again. A content observer on
 * CourseActivity.COURSE_URI marks the data stale, and a push-history observer is given the
 * handler, which on MSG_FAQ_TIP inserts a FAQ tip into the tabs. showStatus switches between the
 * login tip, the error layout and the tabs.
 */
package com.obdera.jianshe.phone.course.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.fragment.StateFragment;
import com.obdera.jianshe.phone.app.ui.widget.FaqTipView;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.tip.LoadingTipBuilder;
import com.obdera.jianshe.phone.app.util.JpushHistoryObserver;
import com.obdera.jianshe.phone.app.util.TipUtils;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.entity.CourseRecommend;
import com.obdera.jianshe.phone.course.entity.Major;
import com.obdera.jianshe.phone.course.request.CacheKeyBuilder;
import com.obdera.jianshe.phone.course.request.SubjectRequest;
import com.obdera.jianshe.phone.course.ui.CourseActivity;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.course.view.CourseIndicatorChild;
import com.obdera.jianshe.phone.course.view.MajorIndicatorChild;
import com.obdera.jianshe.phone.faq.indicator.IndicatorChildBase;
import com.obdera.jianshe.phone.faq.indicator.IndicatorItem;
import com.obdera.jianshe.phone.faq.indicator.IndicatorLayout;
import com.obdera.jianshe.phone.faq.ui.FaqMainActivity;
import com.obdera.jianshe.phone.faq.ui.widget.FaqDialog;
import com.obdera.jianshe.phone.jpush.JPushHistoryContentProvider;
import com.obdera.jianshe.phone.jpush.JpushUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends StateFragment {
	/**
	 * Read by refreshContent() inside onCreateView(), and by onActivityCreated() and onResume(),
	 * so setMajorMode() must be called before the view is created for the mode to take effect.
	 */
	private boolean majorMode;// true:当前为专业推荐模式
	private String tag = "CourseFragment";
	/**
	 * Holds the last list shown. The network callbacks test it to decide whether a failure keeps
	 * the current tabs or shows the error layout.
	 */
	List<CourseEntry> subjects = new ArrayList<CourseEntry>();
	/**
	 * This value is compared with the session uid in onResume(), and a mismatch reloads the subjects. The
	 * values "", "uid" and "uidd" written elsewhere feed that comparison.
	 */
	public static String userId = "";
	List<IndicatorChildBase> indicatorViews;
	List<IndicatorItem> indicatorItems;
	IndicatorLayout indicator;
	ContentObserver contentObserver;
	/**
	 * The first onResume() call does nothing. Later calls check for login, user and content changes.
	 */
	boolean firstResume = true;
	/**
	 * Set by ContentChangeObserver. It forces a reload on the next onResume() even when the user is
	 * unchanged.
	 */
	boolean needRefresh = false;
	public static String updateFailTip = "更新数据失败，建议注销重新登录!";
	private LinearLayout contentLayout;
	private LinearLayout courseLayout;
	View tipView;
	TextView descText;
	LoadErrLayout errLayout;
	private boolean hasFaqTip = false;

	private JpushHistoryObserver jpushObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Captures the uid at creation, so a later onResume() reloads only when the session user
		// differs from this one.
		userId = UserSession.getUid();
		contentLayout = (LinearLayout) super.onCreateView(inflater, container,
				savedInstanceState);
		courseLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.course_layout, null);
		tipView = new LoadingTipBuilder(getActivity()).getView();
		errLayout = getErrLayout();
		tipView.setVisibility(View.GONE);
		descText = (TextView) tipView.findViewById(R.id.tv_desc);
		contentLayout.addView(tipView);
		contentLayout.addView(courseLayout);
		// Loads content at once. In major mode this reads the arguments bundle, so the fragment
		// needs one.
		refreshContent();
		errLayout.setRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry does nothing in major mode, because majors come only from the arguments
				// and never from the network.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					if (!isMajorMode()) {
						if (UserSession.isLogin()) {
							errLayout.setVisibility(View.GONE);
							requestSubjects();
						} else {
							showToast("您尚未登录");
						}
					}
				} else {
					showToast("请检查网络连接");
				}
			}
		});
		return contentLayout;
	}


	/**
	 * 刷新内容
	 */
	public void refreshContent() {
		if (isMajorMode()) {
			// A missing "major" entry gives null, which leads only to a toast and leaves no tabs.
			Major major = (Major) getArguments().getSerializable(
					"major");
			if (major != null) {
				showMajors(major.getRecommends());
			} else {
				showToast("数据加载失败");
			}
		} else {
			if (UserSession.isLogin()) {
				loadSubjects();
			} else {
				// Logged out: only the tip is shown, and showStatus hides its description text
				// because there is no login.
				showStatus(true, false, "");
			}
		}
	}

	/**
	 * 查询本地课程信息
	 */
	private void loadSubjects() {
		showLoading();
		// The local lookup runs on the calling thread. If the first query gives null or an empty
		// list, the cached subjects are tried as a fallback.
		subjects = CourseQuery.getSubjects(UserSession.getUid());
		if (subjects == null || subjects.isEmpty()) {
			subjects = CourseQuery.getCachedSubjects(UserSession.getUid());
		}
		hideLoading();
		if (subjects != null && !subjects.isEmpty()) {
			showStatus(false, false, "");
			showSubjects(subjects);
			// Local data is shown at once and then refreshed when online. requestSubjects shows
			// the loading view again, and the response replaces the tabs.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestSubjects();
			}
		} else if (NetworkUtil.isNetworkAvailable(getActivity())) {
			requestSubjects();
		} else {
			// This value is written so that userId no longer matches the session uid. The next onResume()
			// after login will then reload.
			userId = "uidd";
			showToast("请检查网络连接");
			showStatus(false, true, "本地没有课程数据");
		}

	}

	/**
	 * 请求网络课程数据
	 */
	private void requestSubjects() {
		showLoading();
		// The URL is built as a cache key for "Subject" and passed to SubjectRequest.
		String url = CacheKeyBuilder.build("Subject", getActivity());
		SubjectRequest request = new SubjectRequest(getActivity(), url,
				new Response.Listener<List<CourseEntry>>() {
					@Override
					public void onResponse(List<CourseEntry> result) {
						hideLoading();
						// A null result means no list came back. If nothing is shown yet, any of
						// the four listed SubjectRequest.code values logs the user out, shows the
						// login tip, sets userId to "uid" and calls the host's onResume(). Any
						// other code shows the error. The cast requires the host to be a
						// CourseActivity. If tabs are already shown they stay, and the failure
						// toast appears in every null case.
						if (result == null) {
							if (subjects == null || subjects.isEmpty()) {
								if ("-9".equals(SubjectRequest.code)
										|| "-3".equals(SubjectRequest.code)
										|| "0".equals(SubjectRequest.code)
										|| "-1".equals(SubjectRequest.code)) {
									UserSession.setLogin(false);
									showStatus(true, false, "");
									userId = "uid";
									((CourseActivity) getActivity())
											.onResume();
								} else {
									showStatus(false, true, "数据加载失败");
								}
							} else {
								showStatus(false, false, "");
							}
							showToast(updateFailTip);
						} else {
							// An empty list shows the tip, which drops the tabs. showSubjects then
							// does nothing for it, so subjects becomes empty and a later failure
							// shows the error.
							showStatus(result.isEmpty(), false, "");
							subjects = result;
							showSubjects(subjects);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// A network error leaves existing tabs untouched and shows the error
						// layout only when nothing is displayed.
						if (subjects == null || subjects.isEmpty()) {
							showStatus(false, true, "数据加载失败");
						}
					}
				});
		// The tag lets onDestroy() cancel any request still pending.
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * 显示课程列表
	 */
	private void showSubjects(List<CourseEntry> subjects) {
		if (subjects != null && !subjects.isEmpty()) {
			// One IndicatorItem is built per entry, then one CourseIndicatorChild per item at the
			// same index, so items, children and subjects stay aligned by position.
			indicatorItems = new ArrayList<IndicatorItem>();

			for (CourseEntry course : subjects) {
				IndicatorItem item = new IndicatorItem();
				item.setName(course.getName());
				item.setId(course.getId());
				indicatorItems.add(item);
			}
			indicatorViews = new ArrayList<IndicatorChildBase>();
			for (int i = 0; i < indicatorItems.size(); i++) {
				CourseIndicatorChild child = new CourseIndicatorChild(getActivity(),
						indicatorItems.get(i), subjects.get(i));
				// Passes the fragment's mode flag to each child.
				child.setMajorMode(majorMode);
				indicatorViews.add(child);
			}
			indicator = new IndicatorLayout(getActivity(), indicatorViews,
					indicatorItems) {
				@Override
				public boolean isScrollable() {
					return false;
				}
			};
			// Views after the loading and error layouts are cleared and re-added in the same order
			// as in onCreateView(). Repeated calls therefore replace the old indicator.
			contentLayout.removeViews(2, contentLayout.getChildCount() - 2);
			contentLayout.addView(tipView);
			contentLayout.addView(courseLayout);
			contentLayout.addView(indicator.getView());
		}
	}

	/**
	 * 显示专业
	 */
	private void showMajors(List<CourseRecommend> result) {
		// Pairs items and children the same way as showSubjects. The indicator is appended after
		// the existing children, then the FAQ dialog is loaded.
		if (result != null && !result.isEmpty()) {
			indicatorItems = new ArrayList<IndicatorItem>();
			for (CourseRecommend item : result) {
				IndicatorItem major = new IndicatorItem();
				major.setName(item.getName());
				major.setId(item.getId());
				indicatorItems.add(major);
			}

			indicatorViews = new ArrayList<IndicatorChildBase>();
			for (int i = 0; i < indicatorItems.size(); i++) {
				MajorIndicatorChild child = new MajorIndicatorChild(getActivity(),
						indicatorItems.get(i), result.get(i));
				indicatorViews.add(child);
			}
			indicator = new IndicatorLayout(getActivity(), indicatorViews,
					indicatorItems) {
				@Override
				public boolean isScrollable() {
					return false;
				}
			};
			contentLayout.addView(indicator.getView());
			showFaqTip();
		}
	}

	/**
	 * showTip shows the tip view, with descText only for a logged-in user. showError shows
	 * errLayout with errorMsg. Both false hides both and leaves the tabs. For example,
	 * showStatus(false, true, "本地没有课程数据") hides the tip and shows that text in the error layout.
	 */
	private void showStatus(boolean showTip, boolean showError, String errorMsg) {
		if (showTip) {
			tipView.setVisibility(View.VISIBLE);
			if (UserSession.isLogin()) {
				descText.setVisibility(View.VISIBLE);
				descText.setText(TipUtils.getTipText());// 更新描述文字
			} else {
				descText.setVisibility(View.GONE);
			}
			// The tabs are taken off the screen. With indicator null, onResume() skips
			// indicator.refresh and MSG_FAQ_TIP adds no tip.
			if (indicator != null) {
				contentLayout.removeView(indicator.getView());
			}
			indicator = null;
		} else {
			tipView.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
		}
		if (showError) {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText(errorMsg);
		} else {
			errLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isMajorMode())// 专业推荐模式不需要处理登录状态
		{
			// The first resume is skipped because onCreateView() has already loaded the content.
			if (firstResume)
			{
				firstResume = false;
			} else {
				// Existing tabs are refreshed on every later resume while logged in, before any
				// decision to reload.
				if (indicator != null && UserSession.isLogin()) {
					indicator.refresh();
				}
				String curId = UserSession.getUid();
				if (UserSession.isLogin()) {
					// Example: user A logs out and B logs in. curId is B while userId is still A,
					// so the subjects reload and userId becomes B. The same user returning with
					// needRefresh false reloads nothing.
					if (!userId.equals(curId) || needRefresh) {
						userId = curId;
						needRefresh = false;
						loadSubjects();
					}
				} else {
					// While logged out, the current uid is recorded and the tip replaces the tabs.
					userId = curId;
					showStatus(true, false, "");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().cancelPendingRequests(tag);
		if (contentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					contentObserver);
		}
		if (jpushObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(jpushObserver);
		}
		// Clears the shared lists so the children and items built for the tabs are released with
		// the fragment.
		if (subjects != null) {
			subjects.clear();
		}
		if (indicatorViews != null) {
			indicatorViews.clear();
		}
		if (indicatorItems != null) {
			indicatorItems.clear();
		}

		// userId is static and outlives this instance, so it is reset here and set again by the
		// next onCreateView().
		userId = "";
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// 通过反射将Fragment的字段mChildFragmentManager置空
		try {
			// If the field is absent or cannot be written, the lifecycle call fails with a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered with notifyForDescendants true, so changes to URIs below COURSE_URI also mark
		// the data stale.
		contentObserver = new ContentChangeObserver();
		getActivity().getContentResolver().registerContentObserver(
				CourseActivity.COURSE_URI, true, contentObserver);

		if (!isMajorMode()) {
			// jpushObserver stays null in major mode, which is why onDestroy() checks it before
			// unregistering.
			registerJpushObserver();
		}
	}

	/**
	 * 匹配Faq通知
	 */
	private void registerJpushObserver() {
		// onChange reruns checkFaqTip with this fragment's activity and handler. The call before
		// registering checks the existing history once.
		jpushObserver = new JpushHistoryObserver(getActivity(), handler) {

			@Override
			public void onChange(boolean selfChange) {
				checkFaqTip(CourseFragment.this.getActivity(), CourseFragment.this.handler);
			}
		};
		jpushObserver.checkFaqTip(getActivity(), handler);
		getActivity().getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				jpushObserver);
	}

	private class ContentChangeObserver extends ContentObserver {

		public ContentChangeObserver() {
			// The Handler binds to the thread that creates the observer, so onChange runs there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			needRefresh = true;
			CwareActivity.needRefresh = true;
		}
	}

	/**
	 * Built when the fragment is constructed. Only MSG_FAQ_TIP is handled, and only while tabs
	 * exist.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case JpushHistoryObserver.MSG_FAQ_TIP:
				if (indicator != null) {
					// hasFaqTip tells whether the current tab strip already holds a tip, so a tab
					// strip built by a later reload gets its own.
					hasFaqTip = false;
					// Scans the current tab strip for a child tagged "has".
					for (int i = 0; i < indicator.getTabLayout().getChildCount(); i++) {
						if ("has".equals(indicator.getTabLayout()
								.getChildAt(i).getTag())) {
							hasFaqTip = true;
						}
					}

					if (!hasFaqTip) {// 不存在，则添加
						// Tagged "has" so the next message finds it and adds no second tip.
						// Clicking it hides it before opening FaqMainActivity.
						final FaqTipView faqTip = new FaqTipView(getActivity());
						faqTip.setTag("has");
						faqTip.setVisibility(View.VISIBLE);
						faqTip.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								faqTip.setVisibility(View.GONE);
								JpushUtils.updateAllAskMsgState(getContext());
								getContext().startActivity(
										new Intent(
												getContext(),
												FaqMainActivity.class));
							}
						});

						// Index 2, or the end when there are fewer tabs.
						indicator.getTabLayout().addView(
								faqTip, Math.min(2, indicator.getTabLayout().getChildCount()));
					}
				}
				break;
			}
		}
	};

	private void showFaqTip() {
		if (NetworkUtil.isNetworkAvailable(getContext()) && UserSession.isLogin()) {
			FaqDialog dialog = new FaqDialog(getActivity());
			dialog.load(UserSession.getUid());
		}
	}

	public boolean isMajorMode() {
		return majorMode;
	}

	public void setMajorMode(boolean majorMode) {
		this.majorMode = majorMode;
	}


	/**
	 * getActivity() is null once detached, so late network callbacks skip the toast.
	 */
	private void showToast(String tips) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
		}
	}

}
