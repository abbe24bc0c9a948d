/*
 * Lists majors from a local database through a cursor adapter, and downloads and saves them when
 * the local table is empty or the user pulls to refresh. reloadCursor queries the table. When
 * there are rows it binds or swaps the adapter's cursor. When the table is empty it clears the
 * adapter and calls fetchMajors, at most twice as counted by retryCount. fetchMajors downloads on
 * a background thread, saves the reply through the data provider and calls reloadCursor again on
 * the UI thread, which closes the loop. A click reads the tapped row's id and name and passes them
 * to the MajorSelectListener. The host activity must be a BaseTitleActivity, because loading
 * progress is shown through it.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.adapter.MajorCursorAdapter;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.net.ShoppingHttp;
import com.obdera.jianshe.phone.shopping.net.ShoppingUrls;
import com.obdera.frame.widget.ToastUtil;

/**
 * 专业列表的选择
 * 
 */

public class MajorListFragment extends ListFragment {

	/**
	 * Pull-to-refresh list; it takes the android.R.id.list id so ListFragment treats it as its
	 * list.
	 */
	private XListView listView;
	private ShoppingDataProvider dataProvider;
	private MajorCursorAdapter adapter;
	/**
	 * The cursor bound most recently; it is closed and replaced on every reload.
	 */
	private Cursor cursor;

	private MajorSelectListener listener;
	/**
	 * Only pull-to-refresh does work, because loading more is turned off in onCreateView.
	 */
	private XListView.RefreshListener refreshListener = new XListView.RefreshListener() {
		@Override
		public void onLoadMore() {
		}

		@Override
		public void onRefresh() {
			fetchMajors();
		}
	};
	// 本地无数据时已从网络重新获取的次数
	int retryCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataProvider = new ShoppingDataProvider(getActivity());
		// Runs before any view exists; ListFragment keeps the adapter until the list is created.
		// An empty table here starts the first fetch.
		reloadCursor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		listView = (XListView) view.findViewById(android.R.id.list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshListener(refreshListener, 0);
		return view;
	}

	@Override
	public void onDestroy() {
		// Cursors are closed before the data provider that produced them.
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
		}
		if (dataProvider != null) {
			dataProvider.close();
		}
		super.onDestroy();
	}

	public void reloadCursor() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
		cursor = dataProvider.getMajorCursor();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// The adapter is created once; later reloads swap in the new cursor with
				// changeCursor.
				if (adapter == null && getActivity() != null) {
					adapter = new MajorCursorAdapter(getActivity(), cursor, true);
				} else if (adapter != null) {
					adapter.changeCursor(cursor);
				}
				setListAdapter(adapter);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// An empty cursor is closed and the adapter cleared, so no stale rows stay on
				// screen.
				cursor.close();
				if (adapter != null) {
					adapter.changeCursor(null);
				}
				// Post-increment: a fetch starts while retryCount is 0 or 1, so at most two
				// automatic fetches happen, and after that an empty table waits for a manual pull.
				if ((retryCount++) < 2) {
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
						((BaseTitleActivity) getActivity()).showLoadingProgress();
					}
					fetchMajors();
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// List positions run one ahead of cursor positions, so tapping list row 1 reads cursor row
		// 0.
		id = id - 1;
		position = position - 1;
		int majorId = -1;
		String majorName = null;
		Cursor cursor = null;
		try {
			// A fresh cursor is queried and closed here. If the row is missing or the query fails,
			// the listener still gets -1 and null.
			cursor = dataProvider.getMajorCursor();
			if (cursor != null && cursor.moveToPosition(position)) {
				majorId = cursor.getInt(cursor.getColumnIndex("major_id"));
				majorName = cursor.getString(cursor.getColumnIndex("major_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (listener != null) {
			listener.onMajorSelected(majorId, majorName);
		}
	}

	public void setMajorSelectListener(MajorSelectListener majorSelectListener) {
		this.listener = majorSelectListener;
	}
	
	private void fetchMajors() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Void doInBackground(Void... params) {
					String url = ShoppingUrls.getMajorUrl(AppUtil.getUserId(getContext()));
					Logger.log("request", url);
					ShoppingHttp http = new ShoppingHttp();
					// An empty reply saves nothing, but onPostExecute still reloads, and that
					// reload can count as another retry.
					String majors = http.doGet(url);
					if (StringUtil.isNotEmpty(majors)) {
						dataProvider.saveMajors(majors);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (listView != null) {
						listView.stopRefresh();
					}
					// Runs on the UI thread after the save, so the new rows are bound or the
					// empty-table retry logic runs again.
					reloadCursor();
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
				}

			}.execute();

		} else {
			// Without network the progress and refresh indicators are stopped, so they do not spin
			// forever.
			if (getActivity() != null) {
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			}
			if (listView != null) {
				listView.stopRefresh();
			}
			if (getActivity() != null) {
				ToastUtil.show(getActivity(), ToastUtil.Type.NET_WARN);
			}
		}
	}

	public interface MajorSelectListener {
		void onMajorSelected(int majorId, String majorName);
	}

}
