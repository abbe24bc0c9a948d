/*
 * Shows the exam center list. onCreateView inflates the list layout and builds a Handler.
 * onActivityCreated then gives that handler to an ExamCenterController. Each message code that
 * reaches the handler decides what is shown. Codes -1, 1 and 21 re-read items from ExamCenterDao
 * for the current subject and user and pass them to the controller. Code 2 shows the error layout
 * and hides the controller's list.
 */
package com.obdera.jianshe.phone.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.frame.data.BaseCache;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.LoadErrLayout;
import com.obdera.jianshe.phone.app.ui.widget.LoadingLayout;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.exam.data.ExamCenterDao;
import com.obdera.jianshe.phone.exam.entity.ExamCenterItem;
import com.obdera.jianshe.phone.exam.ui.controller.ExamCenterController;

import java.util.ArrayList;

/***
 * 试题中心的Fragment
 */
public class ExamCenterFragment extends Fragment {
	private Handler handler;
	private ExamCenterController controller;
	private Activity activity;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;
	/**
	 * Held here only until onActivityCreated copies it into the controller.
	 */
	CwareActivity.ListStateListener listener;

	public void setListStateListener(CwareActivity.ListStateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// Inflated without a parent, so the root's layout params from the XML are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.exam_center_listview, null);
		initViews(view);
		initHandler();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because onCreateView has already created the handler by this point; every
		// handler case uses controller, which is assigned only on this line.
		controller = new ExamCenterController(getActivity(), handler, "1");
		// The listener is copied now, so setListStateListener must be called before
		// onActivityCreated for the controller to see it.
		controller.setListStateListener(listener);
	}

	private void initViews(View view) {
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_center);
		loadingLayout.setVisibility(View.GONE);
		errLayout = (LoadErrLayout) view.findViewById(R.id.load_err_layout);
		// The error layout is set up as a plain "no data" notice with no retry button; handler
		// case 2 is what makes it visible.
		errLayout.setErrText("没有找到数据");
		errLayout.showRetry(false);
	}

	/**
	 * 用来初始化 Handler
	 */
	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// Reloads the stored items and ends both the load-more and loading states of the
				// controller's list.
				case -1:
					controller.setData(ExamCenterDao.getItems(
							UserSession.getSubjectId(), UserSession.getUserId()));
					controller.listView.stopLoadMore();
					controller.listView.finishLoading();
					break;

				// 试题中心任务列表返回
				case 1:
					// The returned list decides only whether the cache entry is updated. Its key
					// is the configured exam-center interface value followed by the subject id and
					// the user id. The items shown are re-read from ExamCenterDao in either
					// branch.
					ArrayList<ExamCenterItem> taskList = (ArrayList<ExamCenterItem>) msg.obj;
					if (taskList == null || taskList.isEmpty()) {
					} else {
						BaseCache.update(ConfigManager
								.getInstance()
								.getProperties()
								.getProperty("EXAM_QZ_CENTER_INTERFACE")
								+ UserSession.getSubjectId()
								+ UserSession.getUserId());
					}
					ArrayList<ExamCenterItem> list = ExamCenterDao.getItems(
							UserSession.getSubjectId(), UserSession.getUserId());
					controller.setData(list);
					// The toast depends on what ExamCenterDao returns, not on msg.obj.
					if (list.isEmpty()) {
						ToastUtil.show(activity,
								R.string.exam_center_null);
					}
					controller.listView.stopLoadMore();
					controller.listView.finishLoading();
					break;

				case 2:
					// INVISIBLE rather than GONE, so the list keeps its space.
					errLayout.setVisibility(View.VISIBLE);
					controller.listView.setVisibility(View.INVISIBLE);
					break;

				// Refreshes the data without touching the list's load-more or loading state.
				case 21:
					controller.setData(ExamCenterDao.getItems(
							UserSession.getSubjectId(), UserSession.getUserId()));
					break;

				default:
					break;

				}

				super.handleMessage(msg);
			}
		};
	}

}
