/*
 * Builds the signed parameter maps and URLs for the question bank API. Every map comes from
 * params, which adds the session user, a time stamp, a platform flag and a pkey signature, then
 * the call's own key/value pairs. The other methods differ only in which pairs they pass.
 */
package com.obdera.jianshe.phone.exam.request;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Digest;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.exam.newexam.util.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 题库接口的请求参数
 */
public class ExamRequestBuilder {
	public ExamRequestBuilder(Context context) {
	}

	/**
	 * userID、time、platformSource、签名pkey，再加上成对给出的参数
	 */
	public Map<String, String> params(String... pairs) {
		// This is a HashMap, so parameter order is not kept.
		Map<String, String> map = new HashMap<String, String>();
		String userId = UserSession.getUserId();
		// Local time to the second. The same value goes into both the map and the signature.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		map.put("userID", userId);
		map.put("time", time);
		map.put("platformSource", "1");
		// pkey is Digest.hash of the user id, the time and the PERSONAL_KEY3 property joined as
		// text with nothing between them.
		map.put("pkey", Digest.hash(userId + time
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")));
		// Pairs are read two at a time as key then value, and an odd count throws
		// ArrayIndexOutOfBoundsException. A pair overwrites any earlier entry with the same key,
		// including the base ones.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	public String getAnswerResultUrl(String paperId, String paperViewId) {
		return StringUtil.buildUrl(ApiUrls.getUrl("examapi", "EXAM_QZ_GET_ANSWER_RESULT"),
				params("paperID", paperId, "paperViewID", paperViewId));
	}

	public Map<String, String> getFavoriteParams(String questionId, String siteCourseId, String paperId, String flag) {
		return params("questionID", questionId, "siteCourseID", siteCourseId, "paperID", paperId, "flag", flag);
	}

	public Map<String, String> buildErrorParams(String errors, String type) {
		return params("errors", errors, "type", type);
	}

	public Map<String, String> getUpdateErrorParams(String questionId, String state) {
		return params("questionID", questionId, "state", state);
	}

	/**
	 * type "1"收藏，"2"错题；科目取当前科目
	 */
	public Map<String, String> getSubjectQuestionParams(String userId, String type, String start, String offset) {
		// The userID pair here replaces the session user in the map, while pkey is still computed
		// from the session user.
		return params("userID", userId, "eduSubjectID", UserSession.getSubjectId(), "type", type, "start", start,
				"offset", offset);
	}

	public Map<String, String> getErrorQuestionParams(String siteCourseId, String start, String offset) {
		return params("siteCourseID", siteCourseId, "start", start, "offset", offset);
	}

	public Map<String, String> getPointErrorQuestionParams(String siteCourseId, String pointId, String start,
			String offset) {
		return params("siteCourseID", siteCourseId, "pointID", pointId, "start", start, "offset", offset);
	}

	public Map<String, String> getStoreQuestionParams(String siteCourseId, String start, String offset) {
		// Builds the same map as getErrorQuestionParams.
		return getErrorQuestionParams(siteCourseId, start, offset);
	}

	public Map<String, String> getPointStoreQuestionParams(String siteCourseId, String pointId, String start,
			String offset) {
		return getPointErrorQuestionParams(siteCourseId, pointId, start, offset);
	}
}
