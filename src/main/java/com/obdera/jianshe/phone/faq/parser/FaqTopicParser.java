/*
 * Parses the topic list response. As a side effect it sets FaqFragment.REQUEST_MODE, and on
 * success it stores the topics and the returned cacheKey in FaqDatabase under the current
 * session's course and user.
 */
package com.obdera.jianshe.phone.faq.parser;

import android.content.Context;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.app.ui.fragment.FaqFragment;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.db.FaqDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析答疑板主题列表并存入缓存；code为101（令牌过期）时告诉FaqFragment
 */
public class FaqTopicParser {
	public FaqTopicParser(Context context) {
	}

	public ArrayList<FaqTopic> parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		String code = json.optString("code");
		// Set on every parse: 101 when code is "101", otherwise 100, so the value always reflects
		// the last response.
		FaqFragment.REQUEST_MODE = "101".equals(code) ? 101 : 100;
		if (!"1".equals(code)) {
			// Any code other than "1" returns null and leaves the cache untouched.
			return null;
		}
		ArrayList<FaqTopic> list = new ArrayList<FaqTopic>();
		JSONArray array = json.getJSONArray("topicList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new FaqTopic(o.optString("topicID"), o.optString("title"), o.optString("content"),
					o.optString("createTime"), o.optString("answerCount")));
		}
		FaqDatabase cache = new FaqDatabase();
		// Topics are saved under the session's current course and user, not under values taken
		// from the response.
		cache.saveTopics(UserSession.getCourseId(), UserSession.getUserId(), list);
		// A missing cacheKey is stored as "", which replaces any earlier key for the course.
		cache.setCacheKey(UserSession.getCourseId(), json.optString("cacheKey"));
		return list;
	}
}
