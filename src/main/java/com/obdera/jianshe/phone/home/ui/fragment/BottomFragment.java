/*
 * Shows the home screen's bottom panel with three entries (choose major, bookstore, famous
 * teachers) and sets up the bookstore entry from a head message fetched over the network.
 * onCreateView inflates or reuses the root view, binds the views and starts a Volley request. The
 * response is flattened into a '#'-separated string and saved in AppSettings; the handler then
 * reads that saved string back to set the bookstore's clickability, description text and target
 * URL. On a server error code, a parse failure or a network error the handler still runs, so the
 * last saved message is applied instead. bookstoreUrl is the state the handler shares with the
 * click handler.
 */
package com.obdera.jianshe.phone.home.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.FamousTeacherListActivity;
import com.obdera.jianshe.phone.app.ui.WebDetailActivity;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;
import com.obdera.jianshe.phone.shopping.ui.ChooseMajorActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomFragment extends Fragment implements View.OnClickListener {

	private LinearLayout chooseLayout;
	private RelativeLayout bookstoreLayout;
	private RelativeLayout teacherLayout;
	private TextView bookTv;
	private TextView describeTv;
	private LinearLayout rootView;
	protected String logTag = "BottomFragment";
	/**
	 * Empty until the handler applies a saved head message; a bookstore click passes whatever
	 * value it holds at that moment to WebDetailActivity.
	 */
	private String bookstoreUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; when reused it must first be detached
		// from its previous parent, because a view can have only one parent and adding it to the
		// new container would throw.
		if (rootView == null) {
			rootView = (LinearLayout) View.inflate(getActivity(),
					R.layout.activity_home_bottom_layout, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Runs on every onCreateView, so listeners are rebound and a fresh head message request is
		// sent each time the view is created.
		initViews();
		loadHeadMessages();
		return rootView;
	}

	private void initViews() {
		chooseLayout = (LinearLayout) rootView
				.findViewById(R.id.choose_layout);
		bookstoreLayout = (RelativeLayout) rootView
				.findViewById(R.id.bookstore_layout);
		teacherLayout = (RelativeLayout) rootView
				.findViewById(R.id.teacher_layout);
		bookTv = (TextView) rootView.findViewById(R.id.book_tv);
		describeTv = (TextView) rootView.findViewById(R.id.discribie_tv);

		chooseLayout.setOnClickListener(this);
		bookstoreLayout.setOnClickListener(this);
		teacherLayout.setOnClickListener(this);
		// getBookstoreName also hides the bookstore entry for some domains, so it must run after
		// bookstoreLayout has been found.
		bookTv.setText(getBookstoreName());
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.choose_layout:
			MobclickAgent.onEvent(getActivity(), "tabindexChoose");
			startActivity(new Intent(getActivity(),
					ChooseMajorActivity.class));
			break;
		case R.id.bookstore_layout:
			MobclickAgent.onEvent(getActivity(), "Main_Bookshop");
			intent = new Intent(getActivity(), WebDetailActivity.class);
			// bookstoreUrl is still empty if no head message has been applied yet or if the saved
			// url field was '*'.
			intent.putExtra("url", bookstoreUrl);
			intent.putExtra("title", getBookstoreName());
			intent.putExtra("shareContent", getBookstoreName());
			startActivity(intent);
			break;
		case R.id.teacher_layout:
			MobclickAgent.onEvent(getActivity(), "Main_Teacher");
			startActivity(new Intent(getActivity(),
					FamousTeacherListActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the bookstore label for BaseApplication.domain and falls back to the first label for
	 * unmatched domains; for four domains it hides the bookstore entry instead and still returns
	 * that default label.
	 */
	private String getBookstoreName() {
		String bookstoreName = "财会书店";
		if ("@site-a.example".equals(BaseApplication.domain)) {
			bookstoreName = "财会书店";
		} else if ("@site-b.example".equals(BaseApplication.domain)) {
			bookstoreLayout.setVisibility(View.GONE);
		} else if ("@site-c.example".equals(BaseApplication.domain)) {
			bookstoreName = "医学书店";
		} else if ("@site-d.example".equals(BaseApplication.domain)) {
			bookstoreName = "建筑书店";
		} else if ("@site-e.example".equals(BaseApplication.domain)) {
			bookstoreLayout.setVisibility(View.GONE);
		} else if ("@site-f.example".equals(BaseApplication.domain)) {
			bookstoreName = "考研书店";
		} else if ("@site-g.example".equals(BaseApplication.domain)) {
			bookstoreLayout.setVisibility(View.GONE);
		} else if ("@site-h.example".equals(BaseApplication.domain)) {
			bookstoreLayout.setVisibility(View.GONE);
		}
		return bookstoreName;
	}

	private void loadHeadMessages() {
		String headMessagesUrl = HomeUrlBuilder
				.getHeadMessageUrl(getActivity());
		// The success listener reads only the first element of headRootMessageList; a response
		// without a 'code' field makes getString throw, and the catch branch runs.
		StringRequest request = new StringRequest(headMessagesUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String code = object.getString("code");
							if ("1".equals(code)) {
								JSONArray array = object
										.optJSONArray("headRootMessageList");
								// An empty or missing list sends no message, so the views keep
								// their current state.
								if (array != null && array.length() != 0) {
									// Fields joined with '#', '*' marks an empty value
									StringBuffer headMessage = new StringBuffer();
									JSONObject messageObj = array
											.getJSONObject(0);
									String openStatus = messageObj
											.optString("openStatus");
									// Without the '*' placeholder an empty trailing field would
									// end the string in '##', which String.split drops, so index 4
									// would not exist and bookstoreUrl would not be reset.
									if ("".equals(openStatus)) {
										headMessage.append("*#");
									} else {
										headMessage.append(openStatus + "#");
									}
									String icon = messageObj.optString("icon");
									if ("".equals(icon)) {
										headMessage.append("*#");
									} else {
										headMessage.append(icon + "#");
									}
									String discribie = messageObj
											.optString("discribie");
									if ("".equals(discribie)) {
										headMessage.append("*#");
									} else {
										headMessage.append(discribie + "#");
									}
									String functionName = messageObj
											.optString("functionName");
									if ("".equals(functionName)) {
										headMessage.append("*#");
									} else {
										headMessage.append(functionName + "#");
									}
									String url = messageObj.optString("url");
									if ("".equals(url)) {
										headMessage.append("*#");
									} else {
										headMessage.append(url + "#");
									}
									// For openStatus "1", an empty icon, discribie "abc" and empty
									// functionName and url, the saved string is "1#*#abc#*#*#";
									// the handler splits it into five items and uses indexes 0, 2
									// and 4.
									AppSettings.getInstance().setHeadMessage(
											headMessage.toString());
									handler.sendEmptyMessage(1);
								}
							} else {
								// A code other than "1" still triggers the handler, so the
								// previously saved head message is applied.
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							// A parse failure applies the saved value, as a network error does.
							System.out.print("e--->" + e.toString());
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error(logTag,
								"获取听课记录失败" + error.toString());
						handler.sendEmptyMessage(1);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * fragment; message what 1 makes it apply the saved head message to the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String headMessage = AppSettings
						.getInstance().getHeadMessage();
				// An empty saved message leaves the views as they are.
				if (!"".equals(headMessage)) {
					String[] arr = headMessage.split("#");
					int total = arr.length;
					for (int i = 0; i < arr.length; i++) {
						String arrItem = arr[i];
						switch (i) {
						case 0:
							if (!"*".equals(arrItem)) {
								// openStatus "1" enables clicks on the bookstore entry; any other
								// value except '*' disables them, and '*' leaves the current
								// state.
								if ("1".equals(arrItem)) {
									bookstoreLayout.setClickable(true);
								} else {
									bookstoreLayout.setClickable(false);
								}
							}
							break;
						// Index 2 holds discribie; index 1 (icon) and index 3 (functionName) are
						// not applied here.
						case 2:
							if (!"*".equals(arrItem)) {
								describeTv.setText(arrItem);
							}
							break;
						case 4:

							if (!"*".equals(arrItem)) {
								bookstoreUrl = arrItem;
							} else {
								bookstoreUrl = "";
							}
							break;
						default:
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}
