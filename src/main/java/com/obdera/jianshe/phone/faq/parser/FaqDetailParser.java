/*
 * Parses the detail response of one topic into a FaqDetail. Each element of faqList becomes a
 * Question with content, creation time and reply.
 */
package com.obdera.jianshe.phone.faq.parser;

import android.content.Context;

import com.obdera.jianshe.phone.faq.bean.FaqDetail;
import com.obdera.jianshe.phone.faq.bean.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析一个主题的提问与回复
 */
public class FaqDetailParser {
	public FaqDetailParser(Context context) {
	}

	public FaqDetail parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		// Any code other than "1" gives null, which FaqInfoActivity reports as a load failure.
		if (!"1".equals(json.optString("code"))) {
			return null;
		}
		ArrayList<Question> list = new ArrayList<Question>();
		// getJSONArray throws when faqList is absent, even if code is "1".
		JSONArray array = json.getJSONArray("faqList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Question q = new Question();
			q.setContent(o.optString("content"));
			q.setCreateTime(o.optString("createTime"));
			// A missing reply becomes "", never null, which the detail screen tests with length().
			q.setReplyContent(o.optString("replyContent"));
			list.add(q);
		}
		return new FaqDetail(list);
	}
}
