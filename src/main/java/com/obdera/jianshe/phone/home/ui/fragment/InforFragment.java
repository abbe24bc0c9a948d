/*
 * Shows an exam countdown and a list of headline and activity items for the selected major.
 * onCreateView reuses one inflated root view, binds its widgets, then picks the major from saved
 * settings and the locally queried major list before sending a Volley request. The response is
 * parsed into a CountdownInfo holding TopLine entries, each also written to InforCache, and posted
 * to the handler as message 1; message 0 shows the network error layout instead. When the request
 * itself fails, the countdown is read back from InforCache. A major chosen through
 * onActivityResult, or a call to refresh, runs the request again.
 */
package com.obdera.jianshe.phone.home.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.theme.ThemeColor;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.entity.Major;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.faq.util.ClickGuard;
import com.obdera.jianshe.phone.home.adapter.TopLineAdapter;
import com.obdera.jianshe.phone.home.entity.CountdownInfo;
import com.obdera.jianshe.phone.home.entity.TopLine;
import com.obdera.jianshe.phone.home.cache.InforCache;
import com.obdera.jianshe.phone.home.common.HomeUrlBuilder;
import com.obdera.jianshe.phone.app.ui.BannerActivity;
import com.obdera.jianshe.phone.home.ui.ExamTimeActivity;
import com.obdera.jianshe.phone.home.ui.InforActivity;
import com.obdera.jianshe.phone.home.ui.SubjectSelectActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯界面：考试倒计时与头条列表
 */
public class InforFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Kept across onCreateView calls so the same inflated layout is returned each time; a reused
	 * view is first detached from its old parent, since a view may have only one parent.
	 */
	private FrameLayout rootView = null;
	/**
	 * 日志标签
	 */
	protected String tag = "InfoFragment";

	private RelativeLayout netErrorLayout;
	private TextView countdownText;
	private TextView barRightText;
	private RelativeLayout navigationBar;
	private RelativeLayout inforContainer;
	private LinearLayout inforLayout;
	private ListView inforList;
	private View dividerLine = null;

	/**
	 * Starts empty, and refresh treats empty as meaning no major has been resolved yet, so it
	 * reruns initMajor instead of requesting.
	 */
	private String majorId = "";
	private String majorName;
	/**
	 * Only meaningful inside the lookup in initMajor; it is reset to false afterwards so a later
	 * call starts from false again.
	 */
	private boolean majorFound;
	private ArrayList<Major> majorList = null;
	private CountdownInfo countdownInfo = null;
	private TopLineAdapter inforAdapter;
	/**
	 * Holds the row value of the last parsed headline; activities are then given row + 1, and with
	 * no headlines it stays 0 so activities get 1.
	 */
	private int row;
	/**
	 * Shared by every response: cleared, refilled and stored into the CountdownInfo. The handler
	 * declares a local list with the same name that hides this field.
	 */
	List<TopLine> topLines = new ArrayList<TopLine>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = (FrameLayout) inflater.inflate(
					R.layout.activity_home_infor_layout, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// 把rootView从当前父控件中移除
				parent.removeView(rootView);
			}
		}
		// Runs even when the root view is reused, finding the same widgets again and registering
		// the listeners again.
		initViews();
		// Runs on every view creation, so each recreation of the view sends a new request.
		initMajor();
		return rootView;
	}

	/**
	 * 查找控件和设置对应的点击事件。
	 */
	private void initViews() {
		inforLayout = (LinearLayout) rootView.findViewById(R.id.infor_layout);
		netErrorLayout = (RelativeLayout) rootView
				.findViewById(R.id.net_error_layout);
		navigationBar = (RelativeLayout) rootView
				.findViewById(R.id.navigation_bar);
		navigationBar.setOnClickListener(this);
		countdownText = (TextView) rootView.findViewById(R.id.bar_left);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// from its minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_daojishi);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 设置图片显示尺寸
		countdownText.setCompoundDrawables(drawable, null, null, null);// 设置Drawable
		countdownText.setCompoundDrawablePadding(20);
		countdownText.setPadding(10, 0, 0, 0);
		// The icon on the right is hidden and the text view next to it takes its place as the
		// button that opens subject selection.
		rootView.findViewById(R.id.bar_right).setVisibility(View.GONE);
		barRightText = (TextView) rootView.findViewById(R.id.bar_right_tv);
		ScreenUtil.expandTouchArea(barRightText, 100, 100, 100, 100);
		barRightText.setVisibility(View.VISIBLE);
		barRightText.setOnClickListener(this);
		dividerLine = rootView.findViewById(R.id.line);
		inforContainer = (RelativeLayout) rootView
				.findViewById(R.id.infor_relayout);
		inforList = (ListView) rootView.findViewById(R.id.infor_listview);
		inforList.setOnItemClickListener(this);
	}

	/**
	 * Example: saved id "7" with list ids "3" and "7" selects "7"; saved id "9" is not in the
	 * list, so it falls back to "3" and saves that. A null or empty list sends message 0 and no
	 * request.
	 */
	private void initMajor() {
		String tempMajorId = AppSettings.getInstance().getMajorId();
		majorList = CourseQuery.getMajorList(UserSession.getUserId());
		if (null != majorList && majorList.size() > 0) {
			if (null == tempMajorId || "".equals(tempMajorId)) {
				majorId = majorList.get(0).getId();
				majorName = majorList.get(0).getName();
				AppSettings.getInstance().setMajorId(majorId);
			} else {
				for (Major major : majorList) {
					if (tempMajorId.equals(major.getId())) {
						majorId = major.getId();
						majorName = major.getName();
						majorFound = true;
						break;
					}
				}
				if (!majorFound) {
					majorId = majorList.get(0).getId();
					majorName = majorList.get(0).getName();
					AppSettings.getInstance().setMajorId(majorId);
				}
			}
			majorFound = false;
			requestInforData();
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 处理点击事件
	 */
	public void onClick(View v) {
		// ClickGuard drops rapid repeat clicks before any branch runs.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		// Started from the activity, so the result goes to the activity's onActivityResult. The
		// fragment's onActivityResult below sees it only if the activity passes it on.
		case R.id.bar_right_tv:
			Intent intent = new Intent(getActivity(), SubjectSelectActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("category", "0");
			getActivity().startActivityForResult(intent, 0);
			break;
		// The whole bar opens the exam time screen with request code 1, but only when a network is
		// available.
		case R.id.navigation_bar:
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				MobclickAgent.onEvent(getActivity(), "Main_Countdown");
				Intent examTimeIntent = new Intent(getActivity(),
						ExamTimeActivity.class);
				examTimeIntent.putExtra("majorID", majorId);
				examTimeIntent.putExtra("majorName", majorName);
				getActivity().startActivityForResult(examTimeIntent, 1);
			} else {
				Toast.makeText(getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Same screen as the bar, but started without asking for a result.
		case R.id.bar_left:
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				MobclickAgent.onEvent(getActivity(), "Main_Countdown");
				Intent countdown_intent = new Intent(getActivity(),
						ExamTimeActivity.class);
				countdown_intent.putExtra("majorID", majorId);
				countdown_intent.putExtra("majorName",majorName);
				getActivity().startActivity(countdown_intent);
			} else {
				Toast.makeText(getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			MobclickAgent.onEvent(getActivity(), "Main_Topnews");
			TopLine topLine = (TopLine) parent.getItemAtPosition(position);
			// Type "0" marks headlines from topLineList. Any of them opens InforActivity for the
			// whole major rather than the tapped item. Activities (type "1") open BannerActivity
			// with their link, or show a toast when the link is empty.
			if ("0".equals(topLine.getType())) {
				Intent intent = new Intent(getActivity(), InforActivity.class);
				intent.putExtra("majorID", majorId);
				intent.putExtra("name", majorName);
				getActivity().startActivityForResult(intent, 2);
			} else {
				if (null != topLine.getFilePath() && !"".equals(topLine.getFilePath())) {
					Intent intent = new Intent(getActivity(),
							BannerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", topLine.getFilePath());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "暂无手机活动详细介绍",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message 1 carries a CountdownInfo under "infor" and fills the header and list; message 0
	 * hides the content and shows the error layout. Both the response and error paths of
	 * requestInforData post here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				countdownInfo = (CountdownInfo) bundle
						.getSerializable("infor");
				if (null != countdownInfo) {
					inforLayout.setVisibility(View.VISIBLE);
					netErrorLayout.setVisibility(View.GONE);
					// 设置上面的倒计时股标题文本

					String distanceTime = countdownInfo.getDistanceTime();
					String examStatus = countdownInfo.getExamStatus();
					String examName = countdownInfo.getExamName();
					// Status "1" with distanceTime "30" shows "30天" large in the theme colour,
					// then the exam name, rendered through Html. The majorId check is reached only
					// when the status is neither "1" nor "2".
					if ("1".equals(examStatus)) {
						String daoshi;
						if (distanceTime != null && !distanceTime.equals("")) {
							daoshi = "<big><font color='" + ThemeColor.getColor() + "'> "
									+ distanceTime + "天      </font></big>          倒计时        "  + examName;
						} else {
							daoshi = " 倒计时 " + examName;
						}
						countdownText.setText(Html.fromHtml(daoshi));
					} else if ("2".equals(examStatus)) {
						countdownText.setText(" 暂未公布 倒计时 " + examName);
					} else if("65".equals(majorId) ){
						countdownText.setText("2016考试报名时间汇总");
					}	else {
						countdownText.setText("无考试信息   ");
					}
					// Local list hiding the field of the same name; it is the one taken from the
					// received CountdownInfo.
					List<TopLine> topLines = countdownInfo.getTopLines();
					if (null != topLines && topLines.size() > 0) {
						dividerLine.setVisibility(View.VISIBLE);
						inforContainer.setVisibility(View.VISIBLE);
						if (null != inforList) {
							ViewGroup.LayoutParams layoutParams = inforList
									.getLayoutParams();
							// Sizes the list to 40dp per item so every row fits without the list
							// scrolling itself; for example 5 items gives 200dp, converted to
							// pixels.
							layoutParams.height = ScreenUtil
									.dip2px(topLines.size() * 40);
							inforList.setLayoutParams(layoutParams);
						}
						inforAdapter = new TopLineAdapter(getActivity(), topLines);
						inforList.setAdapter(inforAdapter);
					} else {
						dividerLine.setVisibility(View.GONE);
						inforContainer.setVisibility(View.GONE);
					}
				}
				break;
			case 0:
				inforLayout.setVisibility(View.GONE);
				netErrorLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取资讯顶部的倒计时数据
	 */
	private void requestInforData() {
		// The two-listener StringRequest constructor issues a GET.
		String url = HomeUrlBuilder.getInforUrl(getActivity(), majorId);
		StringRequest request = new StringRequest(
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resultObj = new JSONObject(response);
							String code = resultObj.getString("code");
							// Any code other than "1" shows the error layout directly, without
							// consulting the cache as the error listener does.
							if ("1".equals(code)) {
								row = 0;
								countdownInfo = new CountdownInfo();
								JSONObject majorMsgObj = resultObj
										.getJSONObject("majorMessage");
								// getJSONObject and getString throw when a key is absent; the
								// catch below then only logs, and no message is sent.
								JSONObject infoObj = majorMsgObj
										.getJSONObject("countDownInfo");
								countdownInfo.setDistanceTime(infoObj
										.getString("distanceTime"));
								countdownInfo.setExamStatus(infoObj.getString("examStatus"));
								countdownInfo.setExamName(infoObj.getString("examName"));
								JSONArray topLineArray = majorMsgObj
										.optJSONArray("topLineList");
								// Cleared before parsing so headlines from an earlier major or
								// response do not stay in the list.
								topLines.clear();
								if (null != topLineArray) {
									for (int i = 0; i < topLineArray.length(); i++) {
										JSONObject topObj = topLineArray
												.getJSONObject(i);
										TopLine topLine = new TopLine();
										topLine.setId(topObj.optString("id"));
										topLine.setFilePath(topObj
												.optString("filepath"));
										topLine.setTitle(topObj
												.optString("title"));
										// Headlines have no image and are all typed "0", which is
										// what onItemClick uses to send them to InforActivity.
										topLine.setImageUrl("");
										topLine.setType("0");
										topLine.setClassName(topObj
												.optString("classname"));
										topLine.setUptime(topObj
												.optString("uptime"));
										row = topObj.optInt("row");
										topLine.setRow(row);
										topLines.add(topLine);
										// Each item is cached together with the countdown fields,
										// under majorId; the error listener reads this back by
										// user id and majorId.
										InforCache.saveTopLine(
												majorId,
												topLine,
												countdownInfo
														.getDistanceTime(),
												countdownInfo.getExamStatus(),
												countdownInfo.getExamName());
									}
								}

								JSONArray activityArray = majorMsgObj
										.optJSONArray("activityList");
								if (null != activityArray) {
									for (int i = 0; i < activityArray.length(); i++) {
										TopLine topLine = new TopLine();
										// Activities have no id in the response, so their index in
										// the array is used as the id.
										topLine.setId(i + "");
										JSONObject activityObj = activityArray
												.getJSONObject(i);
										topLine.setTitle(activityObj
												.optString("activityName"));
										topLine.setFilePath(activityObj
												.optString("phoneLinkUrl"));
										topLine.setImageUrl(activityObj
												.optString("imageUrl"));
										topLine.setType("1");
										topLine.setRow(row + 1);
										topLines.add(topLine);
										InforCache.saveTopLine(
												majorId,
												topLine,
												countdownInfo
														.getDistanceTime(),
												countdownInfo.getExamStatus(),
												countdownInfo.getExamName());
									}
								}
								countdownInfo.setTopLines(topLines);
								Bundle bundle = new Bundle();
								bundle.putSerializable("infor", countdownInfo);
								Message msg = new Message();
								msg.what = 1;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							// On a parse failure no message is posted, so the screen keeps
							// whatever it last showed.
							Logger.error(tag, e.getMessage());
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.warn(tag, "获取资讯倒计时数据失败" + error.toString());
						// Falls back to cached data for this user and major; with nothing cached,
						// the error layout is shown.
						countdownInfo = InforCache.getCountdownInfo(UserSession.getUserId(),
								majorId);
						if (null != countdownInfo) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("infor",
									countdownInfo);
							Message msg = new Message();
							msg.what = 1;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				});
		// Queued with a null tag, so the request carries no tag.
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result without an intent is ignored whatever its codes.
		if (null == intent) {
			return;
		}
		// Branches on resultCode, not requestCode: 2 means a major was chosen, and "position"
		// indexes the freshly queried list. An out-of-range index throws and is caught, returning
		// without a request. With an empty list the request still runs for the old majorId.
		switch (resultCode) {
		case 2:
			try {
				int majorIndex = intent.getIntExtra("position", 0);
				majorList = CourseQuery.getMajorList(UserSession.getUserId());
				if (null != majorList && majorList.size() > 0) {
					majorId = majorList.get(majorIndex).getId();
					majorName = majorList.get(majorIndex).getName();
					AppSettings.getInstance().setMajorId(majorId);
				}
				requestInforData();
			} catch (Exception e) {
				return;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing without a network; otherwise it re-requests for the current major, or resolves
	 * one first if none has been set.
	 */
	public void refresh() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (!"".equals(majorId)) {
				requestInforData();
			} else {
				initMajor();
			}
		}
	}
}
