/*
 * Topic detail screen. It reads the FaqTopic from the "faqEntity" extra, shows its title, and
 * requests the topic detail through Volley. Each returned question is listed as a question line
 * with its time, followed by the reply or a placeholder, all rendered as simple HTML.
 */
package com.obdera.jianshe.phone.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.faq.api.FaqApi;
import com.obdera.jianshe.phone.faq.base.FaqPage;
import com.obdera.jianshe.phone.faq.bean.FaqDetail;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.bean.Question;
import com.obdera.jianshe.phone.faq.task.FaqDetailRequest;

/**
 * 答疑详情：主题的提问与老师回复
 */
public class FaqInfoActivity extends FragmentActivity {
	/**
	 * Vertical column inside the ScrollView; addText appends to it.
	 */
	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required; a launch without "faqEntity" fails at getTitle below.
		FaqTopic topic = (FaqTopic) getIntent().getSerializableExtra("faqEntity");
		ScrollView scroll = new ScrollView(this);
		FaqPage.root(this, "答疑详情").addView(scroll);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		addText(topic.getTitle(), 18);
		// The request is added with the tag "FaqInfoActivity", and results are appended to the
		// list on arrival.
		BaseApplication.getInstance().addRequest(new FaqDetailRequest(new FaqApi().getTopicDetailUrl(topic.getId()),
				new Response.Listener<FaqDetail>() {
					@Override
					public void onResponse(FaqDetail detail) {
						// Null means the response code was not "1".
						if (detail == null) {
							ToastUtil.show(FaqInfoActivity.this, "获取数据失败");
							return;
						}
						for (Question q : detail.getQuestions()) {
							// Text goes through Html.fromHtml, so "<br/>" puts the time on its own
							// line, and any markup in the content is interpreted too.
							addText("问：" + q.getContent() + "<br/>" + q.getCreateTime(), 15);
							// An empty reply string shows 老师尚未回复.
							addText("答：" + (q.getReplyContent().length() > 0 ? q.getReplyContent() : "老师尚未回复"), 15);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(FaqInfoActivity.this, "获取数据失败");
					}
				}, this), "FaqInfoActivity");
	}

	/**
	 * Adds one padded HTML TextView at the given text size below everything already in the list.
	 */
	private void addText(String html, int size) {
		TextView text = new TextView(this);
		text.setText(Html.fromHtml(html));
		text.setTextSize(size);
		text.setPadding(20, 10, 20, 10);
		list.addView(text);
	}
}
