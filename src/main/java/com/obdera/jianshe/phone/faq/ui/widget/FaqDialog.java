package com.obdera.jianshe.phone.faq.ui.widget;

import org.json.JSONObject;

import android.content.Context;
import android.view.View;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.ui.widget.TextDialog;
import com.obdera.jianshe.phone.course.request.CacheKeyBuilder;
import com.obdera.jianshe.phone.course.request.CourseRequest;

/**
 * 读取用户的答疑购买状态（保存为AppSettings的FaqBuyFlag），免费提问已用完时提示
 */
public class FaqDialog extends TextDialog {
	public FaqDialog(Context context) {
		super(context);
		getTitleView().setText("答疑");
		getCancelButton().setVisibility(View.GONE);
		getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void load(final String uid) {
		BaseApplication.getInstance().addToRequestQueue(new CourseRequest<String>(
				CacheKeyBuilder.build("FaqBuy", getContext()), new Response.Listener<String>() {
					@Override
					public void onResponse(String flag) {
						if ("0".equals(flag)) {
							getContentView().setText(R.string.faq_no_3free_ask);
							show();
						}
					}
				}, null) {
			@Override
			protected String parse(String text, JSONObject json) throws Exception {
				AppSettings.getInstance().setFaqBuyFlag(uid, json.getString("flag"));
				return json.getString("flag");
			}
		}, "FaqDialog");
	}
}
