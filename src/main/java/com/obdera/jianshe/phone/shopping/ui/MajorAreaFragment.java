/*
 * Shows a list of major areas fetched over the network with Volley, plus a letter side bar that
 * jumps the list to a section. onCreateView inflates the layout and links the side bar to its
 * letter popup. onActivityCreated then builds the adapter and side bar listener before starting
 * the fetch. loadMajorAreas cancels any earlier request, parses the JSON reply with Gson into
 * items and hands them to the adapter, and a failure shows a toast. Tapping a row opens the
 * subject and course screen with the area's id and a combined name, and onDestroy cancels a
 * pending request.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaResult;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.adapter.MajorAreaAdapter;
import com.obdera.jianshe.phone.shopping.model.MajorAreaItem;
import com.obdera.jianshe.phone.shopping.net.ShoppingUrls;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.shopping.widget.SideBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业类别的选择
 * 
 */
public class MajorAreaFragment extends ListFragment {

	/**
	 * Index letter bar; while a letter is touched it is echoed in dialogText.
	 */
	private SideBar sideBar;
	private TextView dialogText;

	/**
	 * The request in flight, kept so a new load or onDestroy can cancel it.
	 */
	private StringRequest request;
	private MajorAreaAdapter indexAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_major_area_list, null);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialogText = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before the side bar listener and the response callback use
		// indexAdapter, so it is set up first.
		setupAdapter();
		setupSideBar();
		// Without network nothing is queued, and the list stays empty apart from the toast.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			loadMajorAreas();
		} else {
			ToastUtil.show(getActivity(), ToastUtil.Type.NET_WARN);
		}
	}

	private void setupSideBar() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; a result of -1 means no
				// matching row, and the list is then not moved.
				int position = indexAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					getListView().setSelection(position);
				}
			}

		});
	}

	private void setupAdapter() {
		indexAdapter = new MajorAreaAdapter(getActivity());
		getListView().setAdapter(indexAdapter);
	}

	public void loadMajorAreas() {
		// Cancelling the previous request stops two replies from both filling the adapter.
		if (request != null) {
			request.cancel();
		}
		request = null;
		String userId = AppUtil.getUserId(getActivity());
		String url = ShoppingUrls.getMajorUrl(userId);
		Log.v("shop", url);
		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result)) {
					// The body is trimmed before parsing, and a null parse result is reported the
					// same way as an empty body.
					GsonMajorAreaResult gsonResult = new Gson().fromJson(result.trim(), GsonMajorAreaResult.class);
					if (gsonResult != null) {
						// If selectMajor is null the conversion gives an empty list, so the
						// adapter is cleared rather than left stale.
						List<MajorAreaItem> majors = toMajorAreaItems(gsonResult.selectMajor);
						indexAdapter.setItems(majors);
					} else {
						Log.e("shop", "result is null");
						ToastUtil.show(getActivity().getApplicationContext(), "数据获取失败");
					}
				} else {
					Log.e("shop", "result is null");
					ToastUtil.show(getActivity().getApplicationContext(), "数据获取失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("shop", volleyError.toString());
				ToastUtil.show(getActivity().getApplicationContext(), "数据获取失败");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * Wraps each Gson item in a MajorAreaItem, keeping the order; a null list gives an empty list,
	 * never null.
	 */
	protected List<MajorAreaItem> toMajorAreaItems(List<GsonMajorAreaItem> list) {
		List<MajorAreaItem> majors = new ArrayList<MajorAreaItem>();
		if (list != null) {
			for (GsonMajorAreaItem gsonItem : list) {
				MajorAreaItem majorItem = new MajorAreaItem(gsonItem);
				majors.add(majorItem);
			}
		}
		return majors;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a late reply from reaching callbacks after the fragment is
		// destroyed.
		if (request != null) {
			request.cancel();
		}
		request = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The row object is cast to GsonMajorAreaItem, so the adapter's getItem must return that
		// type or this throws ClassCastException.
		GsonMajorAreaItem item = (GsonMajorAreaItem) listView.getItemAtPosition(position);
		Bundle bundle = getArguments();
		// Without arguments the name prefix stays empty.
		String subCategoryName = "";
		if (bundle != null) {
			subCategoryName = bundle.getString("MajorName");
		}
		Intent intent = new Intent(getActivity(), ChooseSubjectAndCourseActivity.class);
		intent.putExtra("Major_Id", item.courseEduID);
		// For example, MajorName "Civil" and area name "Roads" give "Civil[Roads]".
		intent.putExtra("Major_Name", String.format("%s[%s]", subCategoryName, item.courseEduName));
		startActivity(intent);
	}

}
