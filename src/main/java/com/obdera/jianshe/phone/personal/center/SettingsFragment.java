/*
 * Builds the settings screen in code: a grey header, a divider, seven fixed menu rows and a
 * version row, all in a vertical layout inside a ScrollView. Click handlers are bound by child
 * position, so the order of menuItem, with the version row appended last at index 7, must match
 * the switch in setItemClickListeners. Rows open the about and FAQ pages, a market rating page,
 * feedback, the cache cleaner, the network check and the share board, and the version row asks the
 * server for a newer release. When the fragment is destroyed while the device is online, it starts
 * UpdateUserLocationService.
 */
package com.obdera.jianshe.phone.personal.center;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.obdera.frame.cache.CacheUtil;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.app.util.BaseClickListener;
import com.obdera.jianshe.phone.app.util.ToastHelper;
import com.obdera.jianshe.phone.app.service.UpdateUserLocationService;
import com.obdera.jianshe.phone.personal.api.ProfileApi;
import com.obdera.jianshe.phone.personal.ui.AboutActivity;
import com.obdera.jianshe.phone.personal.ui.FeedbackWebActivity;
import com.obdera.jianshe.phone.personal.ui.NetWorkActivity;
import com.obdera.jianshe.phone.personal.widget.ShareBoardView;

public class SettingsFragment extends Fragment {

    ScrollView scrollView;
    FrameLayout headerLayout;
    LinearLayout contentLayout;
    LinearLayout menuLayout;

    /**
     * Passed as the "setting" extra to AboutActivity; index 0 goes with row 0 and index 1 with row
     * 1.
     */
    static final String[] settingKeys = new String[] { "about", "question" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildLayout must run first, because addMenuItems adds its rows to contentLayout.
        buildLayout();
        addMenuItems();

        return scrollView;
    }

    /**
     * 动态布局
     */
    private void buildLayout() {
        headerLayout = new FrameLayout(getActivity());
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(hlp);

        TextView tv = new TextView(getActivity());
        tv.setText("其它");
        // Padding values here are raw pixels, not dp.
        tv.setPadding(15, 15, 15, 5);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(15);
        tv.setLayoutParams(hlp);
        headerLayout.addView(tv);

        contentLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(llp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.addView(headerLayout);

        // density times 15 turns 15dp into whole pixels; with a density of 2.0 the divider gets
        // 30px margins on the left and right.
        contentLayout.addView(createDivider((int)(ScreenUtil.density * 15)));

        scrollView = new ScrollView(getActivity());
        // contentLayout is the ScrollView's only child.
        scrollView.addView(contentLayout);
    }

    /**
     * 动态添加个人中心项。
     */
    private void addMenuItems() {
        menuLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(mlp);
        contentLayout.addView(menuLayout);

        String[] menuItem = new String[] {
                "关于我们",
                "常见问题",
                "给个好评",
                "意见反馈",
                "清除缓存",
                "检测网络",
                "分享应用",
        };
        // Each row is inflated from personal_item, and its position in menuLayout becomes its
        // click index.
        for (int i = 0, len = menuItem.length; i < len; i++) {
            View view = View.inflate(getActivity(), R.layout.personal_item, null);
            menuLayout.addView(view);

            TextView text = (TextView) view.findViewById(R.id.item_name);
            text.setText(menuItem[i]);
            // Clears any compound drawables on the row's name text.
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Added after the loop, so the version row is child 7 and handled by case 7.
        addVersionItem();

        // Added to contentLayout rather than menuLayout, so it gets no click listener.
        contentLayout.addView(createDivider(0));

        setItemClickListeners(menuLayout);
    }

    private View createDivider(int margin) {
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#cccccc"));

        // The divider is 1px tall. margin sets equal left and right margins in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.rightMargin = margin;
        lp.leftMargin = margin;
        divider.setLayoutParams(lp);
        return divider;
    }


    private void addVersionItem() {
        View view = View.inflate(getActivity(), R.layout.personal_item, null);
        menuLayout.addView(view);

        TextView text = (TextView) view.findViewById(R.id.item_name);
        text.setText("检查新版本");

        ImageView more = (ImageView) view.findViewById(R.id.iv_arrow);
        // This row hides the arrow and shows "V" followed by the app's version name in its place.
        more.setVisibility(View.GONE);
        TextView version = (TextView) view.findViewById(R.id.iv_text);
        version.setVisibility(View.VISIBLE);
        version.setText("V" + AppUtil.getVersionName(getActivity()));

        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    private void setItemClickListeners(LinearLayout layout) {
        // Covers every child of menuLayout, eight rows in all; index is copied to a final local so
        // the listener can use it.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final int index = i;

            layout.getChildAt(i).setOnClickListener(new BaseClickListener(getActivity()) {
                public void onClick(View v) {
                    switch (index) {
                        case 0:
                            openAboutPage(SettingsFragment.settingKeys[0]);
                            break;
                        case 1:
                            openAboutPage(SettingsFragment.settingKeys[1]);
                            break;
                        case 2:
                            // 跳转到应用市场
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case 3:
                            openActivity(FeedbackWebActivity.class);
                            break;
                        case 4:
                            clearCache();
                            break;
                        case 5:
                            openNetworkCheck();
                            break;
                        case 6:// 分享应用
                            shareApp();
                            break;
                        case 7:
                            checkInternetConnection();
                            break;
                    }

                    // The parent listener's onClick runs after the row's action.
                    super.onClick(v);
                }

            });
        }
    }

    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * 打开关于，常见问题等页面
     */
    private void openAboutPage(String key) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);

        // Keys other than the two known ones start nothing.
        if (key.equals(settingKeys[0])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", settingKeys[0]);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (key.equals(settingKeys[1])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", settingKeys[1]);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 打开分享面板
     */
    private void shareApp() {
        ShareBoardView.show(getActivity());
    }

    /**
     * 检查网络，无网络时给出提示
     */
    private void checkInternetConnection() {
        // 离线时警告；在线且已登录时向服务器查询最新版本
        if (NetworkUtil.isConnected(getActivity())) {
            // The version check runs only when a session token is present; otherwise the tap shows
            // nothing.
            if (StringUtil.isNotEmpty(AppUtil.getSessionToken(getActivity()))) {
                checkVersion();
            }
        } else {
            ToastHelper.show(getActivity(), ToastHelper.Type.WARNING, R.string.global_no_internet);
        }
    }

    /**
     * 查询最新版本：与当前相同时提示，否则询问是否下载更新
     */
    private void checkVersion() {
        ApiRequest.post(ProfileApi.url("VERSION_INTERFACE"), ApiRequest.session(), new ApiRequest.Reply() {
            @Override
            public void on(JSONObject json, String error) {
                // The reply can arrive after the fragment has left its activity; returning here
                // avoids using a null activity.
                if (getActivity() == null) {
                    return;
                }
                // An empty default keeps the equals call below from failing when json is null,
                // which is handled first as an error toast.
                String newest = json == null ? "" : json.optString("version");
                if (json == null) {
                    ToastUtil.show(getActivity(), error);
                } else if (newest.equals(AppUtil.getVersionName(getActivity()))) {
                    ToastUtil.show(getActivity(), "已是最新版本");
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.show();
                    dialog.getHolder().titleView.setText("发现新版本V" + newest + "，是否更新？");
                    dialog.getHolder().confirmView.setText("更新");
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Opens the "url" field from the same reply with ACTION_VIEW.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url"))));
                        }
                    });
                }
            }
        });
    }

    /**
     * 清除缓存并提示结果
     */
    public void clearCache() {
        try {
            // The cache utility is initialised before clearing; any exception from either call
            // shows the failure toast.
            CacheUtil.init(getActivity());
            CacheUtil.clearAll();
            ToastHelper.show(getActivity(), ToastHelper.Type.SUCC, R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(getActivity(), ToastHelper.Type.ERR, R.string.setting_clear_cache_fail);
        }
    }

    /**
     * 打开网络检测界面
     */
    public void openNetworkCheck() {
        if (NetworkUtil.isConnected(getActivity())) {
            openActivity(NetWorkActivity.class);
        } else {
            // 没网络
            Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 启动上传地址的服务
        if (NetworkUtil.isConnected(getActivity().getApplicationContext())){
            Intent intentUpdate = new Intent(getActivity().getApplicationContext(), UpdateUserLocationService.class);
            getActivity().startService(intentUpdate);
        }
    }
}
