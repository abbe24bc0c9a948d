/*
 * Hosts the home screen's column tabs and requires its activity to implement HomeDataListener. It
 * inflates or reuses a frame layout, seeds default recommendation categories for the user, and
 * builds a ColumnView from the columns stored for that user. When no columns exist it shows the
 * network-error layout and reports false through onColumnsLoaded; otherwise it replaces the page
 * content with a new ColumnView and reports true. The activity can later rebuild the columns,
 * refresh the current view when online, or pass back a tab position through onActivityResult.
 */
package com.obdera.jianshe.phone.home.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.entity.CourseRecommend;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.faq.indicator.IndicatorItem;
import com.obdera.jianshe.phone.home.db.HomeRecommendStore;
import com.obdera.jianshe.phone.home.common.HomeDataListener;
import com.obdera.jianshe.phone.home.ui.ColumnView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ColumnFragment extends Fragment {
	private LoadingLayout loadingLayout;

	private FrameLayout rootLayout;

	private FrameLayout pageLayout;
	private LoadErrLayout loadErrLayout;
	private RelativeLayout netErrorLayout;

	private HomeDataListener dataListener;

	private List<IndicatorItem> indicatorItems = new ArrayList<IndicatorItem>();

	private ColumnView columnView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is checked here so that a wrong host fails at attach time with a message naming
		// the activity, rather than at the first callback.
		try {
			dataListener = (HomeDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement HomeDataListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is cached as in the bottom panel: a reused view is detached from its old parent
		// before being returned.
		if (this.rootLayout == null) {
			this.rootLayout = (FrameLayout) inflater.inflate(
					R.layout.activity_home_column_layout, container, false);

		} else {
			ViewGroup parent = (ViewGroup) rootLayout.getParent();
			if (parent != null)
				parent.removeView(rootLayout);
		}
		initViews();

		return rootLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		 pageLayout = (FrameLayout)
		 rootLayout.findViewById(R.id.pageLayout);
		loadErrLayout = (LoadErrLayout) rootLayout.findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) rootLayout
				.findViewById(R.id.layerProgress);
		netErrorLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.net_error_layout);
		// Defaults are seeded before the columns load, on each view creation.
		ensureDefaultItems();
		loadColumns(getActivity());

	}

	private void loadColumns(Context context) {

		// Cleared first so repeated loads rebuild the list instead of appending duplicates.
		indicatorItems.clear();
		List<CourseEntry> entries = CourseQuery.getColumns(UserSession.getUserId());
		if (entries != null && entries.size() > 0) {
			for (CourseEntry entry : entries) {
				IndicatorItem item = new IndicatorItem();
				item.setName(entry.getName());
				item.setId(entry.getId());
				item.setType(entry.getType());
				indicatorItems.add(item);
			}
		}
		// Only columns from CourseQuery count here; the default recommendations seeded in
		// ensureDefaultItems do not feed this list.
		if (indicatorItems == null || indicatorItems.isEmpty()) {
			pageLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
			dataListener.onColumnsLoaded(false);
			
		} else {
			loadErrLayout.show(false);
			// Old ColumnView content is removed so that each load leaves exactly one page view.
			pageLayout.removeAllViews();
			pageLayout.setVisibility(View.VISIBLE);
			netErrorLayout.setVisibility(View.GONE);
			dataListener.onColumnsLoaded(true);
			// A fresh ColumnView is built on each successful load and replaces the reference used
			// by onActivityResult and refreshIfConnected.
			columnView = new ColumnView(getActivity(), indicatorItems,
					dataListener.getColumnHost());
			pageLayout.addView(columnView.getView());
		}

	}

	/**
	 * 保证有默认的兴趣课程推荐分类
	 */
	private void ensureDefaultItems() {
		String[] recommends = { "兴趣课程推荐", "复习经验", "答疑精华" };
		List<CourseRecommend> entries = HomeRecommendStore
				.getRecommends(UserSession.getUserId());
		// Defaults are written only when the store has none for the user; their ids are "1", "2"
		// and "3" in array order, and every entry starts selected.
		if (entries == null || entries.size() == 0) {
			if (entries == null) {
				entries = new ArrayList<CourseRecommend>();
			}
			for (int i = 0; i < recommends.length; i++) {
				CourseRecommend entry = new CourseRecommend();
				entry.setId("" + (i + 1));
				entry.setName(recommends[i]);
				entry.setSelected(true);
				entries.add(entry);
				HomeRecommendStore.insertRecommend(
						UserSession.getUserId(), entry);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with non-null data selects a tab; a missing position extra selects
		// index 0.
		if (1 == resultCode) {
			if (data != null) {
				int index = data.getIntExtra("position", 0);
				if (columnView != null) {
					columnView.selectPosition(index);
				}
			}
		}
	}

	/**
	 * The rebuild reads the stored columns only; neither argument changes the result.
	 */
	public void refreshColumns(Context context, View activityRoot) {
		loadColumns(context);
	}

	public void refreshIfConnected() {
		// Calls made while offline do nothing, as do calls made before any ColumnView has been
		// built.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (columnView != null) {
				columnView.refresh();
			}
		} else {
			return;
		}
	}

}
