package com.obdera.jianshe.phone.personal.center;

import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.download.down.DownloadService;
import com.obdera.frame.callback.RequestCallback;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.app.config.RequestType;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.util.BaseClickListener;
import com.obdera.jianshe.phone.app.util.JpushHistoryObserver;
import com.obdera.jianshe.phone.app.ui.CareExamActivity;
import com.obdera.jianshe.phone.app.ui.ModelApplication;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.course.fragment.CourseFragment;
import com.obdera.jianshe.phone.course.ui.DownloadManageActivity;
import com.obdera.jianshe.phone.exam.ui.ErrorExamActivity;
import com.obdera.jianshe.phone.exam.ui.StoreExamActivity;
import com.obdera.jianshe.phone.faq.ui.FaqMainActivity;
import com.obdera.jianshe.phone.jpush.JPushHistoryContentProvider;
import com.obdera.jianshe.phone.jpush.JpushUtils;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.jianshe.phone.personal.clock.PersonalClockActivity;
import com.obdera.jianshe.phone.personal.ui.AccountActivity;
import com.obdera.jianshe.phone.personal.ui.PersonalActivity;
import com.obdera.jianshe.phone.personal.ui.SettingMainActivity;
import com.obdera.record.RecordUploader;

import java.util.HashSet;

/**
 * 我的页面
 */
public class PersonalFragment extends Fragment {
	
	/** 根视图 */
	ScrollView scrollView;
	/** 内容布局 */
	LinearLayout contentLayout;
	/** 菜单列表 */
	LinearLayout menuLayout;
	
	/** 帐户布局 */
	FrameLayout accountLayout;
	/** 我的账户（网页） */
	View accountRow;
	
	JpushHistoryObserver historyObserver;

	Handler handler;
	/** 退出 */
	LinearLayout logoutLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 未读答疑回复数（what=2）决定我的答疑的新消息标志
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == JpushHistoryObserver.MSG_ANSWERS) {
					scrollView.findViewById(9532).setVisibility(msg.arg1 > 0 ? View.VISIBLE : View.GONE);
				}
			}
		};
		initViews();
		initMenu();
		initSettingItem();
		initLogoutButton();
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerObserver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (historyObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(historyObserver);
		}
	}

	private void initViews() {
		accountLayout = new FrameLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		accountLayout.setLayoutParams(params);
		
		contentLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(accountLayout);
		contentLayout.addView(createDivider(0));
		
		scrollView = new ScrollView(getActivity());
		scrollView.addView(contentLayout);
	}
	
	/**
	 * 注册观察者
	 */
	private void registerObserver() {
		historyObserver = new JpushHistoryObserver(
				getActivity(), handler) {
					@Override
					public void onChange(boolean selfChange) {
						// 重新设置未读消息
						refreshMessages(getActivity(), handler);
						refreshAnswers(getActivity(), handler);
					}
				};
		// 设置消息
		historyObserver.refreshMessages(getActivity(), handler);
		//设置回答
		historyObserver.refreshAnswers(getActivity(), handler);
		getActivity().getContentResolver().registerContentObserver(JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				historyObserver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshAccount();
		if (UserSession.isLogin()) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 帐户栏：已登录显示用户名，进入个人资料；未登录进入登录
	 */
	private void refreshAccount() {
		accountLayout.removeAllViews();
		View account = View.inflate(getActivity(), R.layout.personal_item, accountLayout);
		final boolean login = UserSession.isLogin();
		((TextView) account.findViewById(R.id.item_name)).setText(login ? UserSession.getUserName() : "登录/注册");
		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(login ? PersonalActivity.class : LoginActivity.class);
			}
		});
		if (accountRow == null) {
			accountRow = View.inflate(getActivity(), R.layout.personal_item, null);
			((TextView) accountRow.findViewById(R.id.item_name)).setText("我的账户");
			accountRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startPage(AccountActivity.class);
				}
			});
			contentLayout.addView(accountRow, contentLayout.indexOfChild(accountLayout) + 1);
		}
		accountRow.setVisibility(login ? View.VISIBLE : View.GONE);
	}

	/**
	 * 创建菜单
	 */
	private void initMenu() {
		menuLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setLayoutParams(params);
		contentLayout.addView(menuLayout);
		
		int[] icons = { R.drawable.my_ico_kaoshi, R.drawable.my_ico_clock,
				R.drawable.my_ico_kaoshi, R.drawable.my_ico_xiazai,
				R.drawable.my_ico_dayi, R.drawable.my_ico_cuoti,
				R.drawable.my_ico_shoucang };
		String[] titles = { "我关注的考试", "我的学习闹钟", "学习资料", "我的下载", "我的答疑",
				"我的错题", "我的收藏" };
		int menuLength = titles.length;
		for (int i = 0; i < menuLength; i++) {
			View menuItem = View.inflate(getActivity(), R.layout.personal_item,
					null);
			menuLayout.addView(menuItem);
			if (i == menuLength - 1) {
				View line = menuItem.findViewById(R.id.line);
				line.setVisibility(View.INVISIBLE);
			}
			if (i == 4) {
				addNewBadge((RelativeLayout) menuItem, i);
			}
			TextView titleView = (TextView) menuItem.findViewById(R.id.item_name);
			titleView.setText(titles[i]);
			if (i == 2) {
				titleView.setBackgroundColor(Color.GRAY);
				titleView.setGravity(Gravity.BOTTOM);
			} else {
				titleView.setCompoundDrawablesWithIntrinsicBounds(getActivity()
						.getResources().getDrawable(icons[i]), null, null, null);
			}
		}
		contentLayout.addView(createDivider(0));
		
		// 菜单的点击事件
		setMenuClickListeners(menuLayout);
	}
	
	private void addNewBadge(RelativeLayout rl, int position) {
		ImageView badge = new ImageView(getActivity());
		badge.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams pBadge = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		badge.setLayoutParams(pBadge);
		pBadge.addRule(RelativeLayout.CENTER_VERTICAL);
		pBadge.addRule(RelativeLayout.LEFT_OF, R.id.iv_arrow);
		pBadge.rightMargin = ScreenUtil.dip2px(8);
		
		badge.setId(position + 9528);
		badge.setImageResource(R.drawable.my_ico_new);
		rl.addView(badge);
	}
	
	/**
	 * 创建退出按钮
	 */
	private void initLogoutButton() {
		logoutLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams logoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		logoutLayoutParams.bottomMargin = (int) (30 * ScreenUtil.density);
		logoutLayout.setLayoutParams(logoutLayoutParams);
		logoutLayout.setClickable(true);
		logoutLayout.setOrientation(LinearLayout.VERTICAL);
		
		View topDivider = createDivider((int) (20 * ScreenUtil.density));
		logoutLayout.addView(topDivider);
		
		View logout = View.inflate(getActivity(), R.layout.personal_item, null);
		logoutLayout.addView(logout);
		View line = logout.findViewById(R.id.line);
		line.setVisibility(View.INVISIBLE);
		View ivArrow = logout.findViewById(R.id.iv_arrow);
		ivArrow.setVisibility(View.INVISIBLE);
		TextView item = (TextView) logout.findViewById(R.id.item_name);
		item.setTextColor(Color.parseColor("#ff3333"));
		item.setText("退出该账号");
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		RelativeLayout.LayoutParams logoutParams = (android.widget.RelativeLayout.LayoutParams) item
				.getLayoutParams();
		logoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		View divider = createDivider(0);
		logoutLayout.addView(divider);
		
		contentLayout.addView(logoutLayout);
		
		logoutLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ConfirmDialog dialog = new ConfirmDialog(getActivity());
				dialog.show();
				dialog.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
				});
			}
		});
		
	}

	/**
	 * 创建设置界面Item
	 */
	private void initSettingItem() {
		
		View topDivider = createDivider((int) (20 * ScreenUtil.density));
		contentLayout.addView(topDivider);
		
		View settings = View.inflate(getActivity(), R.layout.personal_item,
				null);
		TextView settingText = (TextView) settings
				.findViewById(R.id.item_name);
		settingText.setText("设置");
		settingText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
				.getResources().getDrawable(R.drawable.my_ico_settings), null,
				null, null);
		contentLayout.addView(settings);
		
		View line = settings.findViewById(R.id.line);
		line.setVisibility(View.INVISIBLE);
		contentLayout.addView(createDivider(0));
		
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingMainActivity.class);
			}
		});
	}

	private View createDivider(int marginTop) {
		View line = new View(getActivity());
		line.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineParams.topMargin = marginTop;
		line.setLayoutParams(lineParams);
		return line;
	}
	
	/** 清除所有该用户的相关信息 */
	public static void clearUserData(Context context) {
		CourseFragment.userId = "";
		UserSession.setLogin(false);
		UserSession.setUid("");
		UserSession.setSid("");
		UserSession.setAutoLogin(false);
		UserSession.setPassword("");
		UserSession.setUserName("");
		UserSession.setPaidUser(false);
		UserSession.setBoughtCourse(false);
		
		try {
			RecordUploader.upload();
			context.stopService(new Intent(context, DownloadService.class));
			//清除用户别名
			JPushInterface.setAlias(context, "", null);
			//清除HashSet tags
			JPushInterface.setTags(context, new HashSet<String>(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void startPage(Class<?> cls) {
		if(cls.equals(LoginActivity.class)){
			// 跳转登陆界面时需带上标识
			Intent intent = new Intent(getActivity(), cls);
			intent.putExtra("from","personal");
        	getActivity().startActivity(intent);
		}else{
			getActivity().startActivity(new Intent(getActivity(), cls));
		}		
	}

	/**
	 * 设置菜单点击事件
	 */
	private void setMenuClickListeners(LinearLayout menuLayout) {
		for (int i = 0; i < menuLayout.getChildCount(); i++) {
			final int position = i;
			View v = menuLayout.getChildAt(i);
			v.setOnClickListener(new BaseClickListener(getActivity()) {
				
				@Override
				public void onClick(View v) {
					switch (position) {
						case 0:
							// 我关注的考试
							logEvent("tabmyMyTest");
							startPageWithLogin(true,
									CareExamActivity.class);
							break;
						case 1:
							// 我的学习闹钟
							startPageWithLogin(
									UserSession.isLogin(),
									PersonalClockActivity.class);
							break;
						case 2:
							// 学习资料
							break;
						case 3:
							// 我的下载
							logEvent("tabmyDownload");
							startPageWithLogin(UserSession.isLogin(),
									DownloadManageActivity.class);
							break;
						case 4:
							// 我的答疑
							logEvent("tabmyAnswer");
							//把答疑条目的新消息标志设置为已读
							JpushUtils.updateAllAskMsgState(getActivity());
							startPageWithLogin(
									UserSession.isLogin(),
									FaqMainActivity.class);
							break;
						case 5:
							// 我的错题
							startPageWithLogin(
									UserSession.isLogin(),
									ErrorExamActivity.class);
							break;
						case 6:
							// 我的收藏
							startPageWithLogin(
									UserSession.isLogin(),
									StoreExamActivity.class);
							break;
						default:
							break;
					}
					super.onClick(v);
				}
				
			});
		}
	}
	/**
	 * 是否登录跳转
	 * @param isLogin 是否登录
	 * @param cls 跳转的activity
	 */
	private void startPageWithLogin(boolean isLogin,
			final Class<?> cls) {
		if (isLogin) {
			startPage(cls);
		} else {
			final ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.show();
			final ConfirmDialog.DialogHolder holder = dialog.getHolder();
			holder.titleView.setText("请先登录");
			holder.confirmView.setText("登录");
			dialog.setConfirmListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("CLASS_EXTRA", cls);
					startActivity(intent);
				}
			});
		}
	}
	
	/** 退出 */
	private void logout() {
		// 有网络时通知服务器注销
		if (getActivity() != null) {
			if (NetworkUtil.isConnected(getActivity())) {
				requestLogout();
			}
			clearUserData(getActivity());
			ModelApplication app = (ModelApplication) getActivity().getApplication();
			app.onLogout();
		}
		startPage(LoginActivity.class);
	}
	
	private void requestLogout() {
		ApiRequest req = new ApiRequest<>(RequestType.USER_OUT_LOGIN);
		req.setCallback(new RequestCallback() {

			@Override
			public void onError(Throwable error) {
				Logger.error("loginout", error.toString());
			}

			@Override
			public void onSuccess() {
				
			}
		});
		req.start();
	}
}
