/*
 * Click handler for a pay button. It first checks the network, then records an analytics event
 * named after the hosting screen. If nobody is logged in it shows a dialog that leads to the login
 * screen; otherwise it opens the selected-items screen. Activities are started on the given
 * context without FLAG_ACTIVITY_NEW_TASK, so that context needs to be an Activity.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdera.frame.util.NetworkUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.widget.ConfirmDialog;
import com.obdera.jianshe.phone.login.LoginActivity;
import com.obdera.frame.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PayClickListener implements View.OnClickListener {
    private Context context;

    public PayClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // 网络检查
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, ToastUtil.Type.NET_WARN);
            return;
        }

        // Only these two screens record an event; from any other host the click is not counted.
        if (context instanceof ChooseMajorActivity) {
            MobclickAgent.onEvent(context, "Coursecenter_Payfor");
        } else if (context instanceof ChooseSubjectAndCourseActivity) {
            MobclickAgent.onEvent(context, "Subjectlist_Payfor");
        }

        // 检查登录
        if (!UserSession.isLoggedIn()) {
            showLoginPrompt(); // 显示登录提示框
            return;
        }

        // Reached only when online and logged in.
        Intent intent = new Intent(context, HasSelectedActivity.class);
        context.startActivity(intent);
    }

    private void showLoginPrompt() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        ConfirmDialog.DialogHolder holder = dialog.getHolder();
        holder.titleView.setText("请先登录");
        holder.confirmView.setText("登录");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                // The target screen's Class goes along under CLASS_EXTRA; Class is Serializable,
                // so it fits in the Intent.
                intent.putExtra("CLASS_EXTRA", HasSelectedActivity.class);
                context.startActivity(intent);
            }
        });
    }

}
