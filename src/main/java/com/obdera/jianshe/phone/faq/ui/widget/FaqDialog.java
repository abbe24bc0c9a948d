/*
 * Fetches the number of answered questions for a user and, when that number is positive, shows an
 * alert that offers to open FaqMainActivity. The constructor builds the dialog with only a title.
 * load sets the message and buttons only after the response arrives, so nothing shows until then.
 */
package com.obdera.jianshe.phone.faq.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.jianshe.phone.faq.api.FaqApi;
import com.obdera.jianshe.phone.faq.ui.FaqMainActivity;

import org.json.JSONObject;

/**
 * 答疑回复提醒：学员有老师新回复的问题时弹出，可进入我的答疑
 */
public class FaqDialog extends AlertDialog {
	private Context context;

	public FaqDialog(Context context) {
		super(context);
		this.context = context;
		setTitle("答疑提醒");
	}

	public void load(String uid) {
		BaseApplication.getInstance().addRequest(new StringRequest(new FaqApi().getNoticeUrl(uid),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Unparseable JSON or a missing count field both leave count at 0, so no
						// dialog appears.
						int count = 0;
						try {
							count = new JSONObject(response).optInt("count");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The context must be an Activity or the cast throws. Checking isFinishing
						// keeps the dialog off a screen that is closing.
						if (count > 0 && !((Activity) context).isFinishing()) {
							setMessage("您有" + count + "个问题老师已回复");
							setButton(BUTTON_POSITIVE, "查看", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(context, FaqMainActivity.class));
								}
							});
							// With a null listener the cancel button just dismisses the dialog.
							setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
							show();
						}
					}
				}, null), "FaqDialog");
	}
}
