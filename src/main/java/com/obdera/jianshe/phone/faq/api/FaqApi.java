/*
 * Builds the FAQ request URLs and the POST form maps. Every URL is the configured faqapi base
 * followed by the path stored under a FAQ_*_INTERFACE key. The topic list URL gets its query from
 * a map through StringUtil.buildUrl. The detail and notice URLs have their parameters appended by
 * hand. buildChapterParams layers chapter fields on top of the shared buildParams map.
 */
package com.obdera.jianshe.phone.faq.api;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.faq.bean.Chapter;
import com.obdera.jianshe.phone.faq.bean.Question;

import java.util.Date;
import java.util.HashMap;

/**
 * 答疑接口地址与提交参数，地址取自config.properties的faqapi与FAQ_*_INTERFACE
 */
public class FaqApi {
	/**
	 * A missing key contributes an empty string. If faqapi is absent, the result is just the
	 * interface path, and if both are absent it is "".
	 */
	private static String url(String key) {
		return ConfigManager.getInstance().getProperties().getProperty("faqapi", "")
				+ ConfigManager.getInstance().getProperties().getProperty(key, "");
	}

	/**
	 * start and end are sent as decimal strings. lastId and cacheKey are passed through unchanged,
	 * so the caller decides paging and cache reuse.
	 */
	public String getTopicListUrl(Context context, String subjectId, String courseId, String lastId,
			String cacheKey, int start, int end) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", UserSession.getUserId());
		map.put("subjectID", subjectId);
		map.put("courseID", courseId);
		map.put("lastID", lastId);
		map.put("cacheKey", cacheKey);
		map.put("start", String.valueOf(start));
		map.put("end", String.valueOf(end));
		map.put("platformSource", "1");
		// The app's own version name goes with every list request.
		map.put("version", AppInfo.getVersionName(context));
		return StringUtil.buildUrl(url("FAQ_TOPIC_LIST_INTERFACE"), map);
	}

	public String getTopicDetailUrl(String topicId) {
		// topicId and the user id are concatenated as given, with no encoding step in this method.
		return url("FAQ_TOPIC_DETAIL_INTERFACE") + "?userID=" + UserSession.getUserId() + "&topicID=" + topicId;
	}

	public String getNoticeUrl(String uid) {
		return url("FAQ_NOTICE_INTERFACE") + "?userID=" + uid;
	}

	public String getAnswerTimeUrl() {
		return url("FAQ_ANSWER_TIME_INTERFACE");
	}

	public String getUploadUrl() {
		return url("FAQ_UPLOAD_INTERFACE");
	}

	/**
	 * Current device time, formatted by DateUtil. The URL builders never add it themselves.
	 */
	public String getTime() {
		return DateUtil.format(new Date());
	}

	public String getSubmitUrl() {
		return url("FAQ_SUBMIT_INTERFACE");
	}

	public String getPaperSubmitUrl() {
		return url("FAQ_PAPER_SUBMIT_INTERFACE");
	}

	public String getChapterSubmitUrl() {
		return url("FAQ_CHAPTER_SUBMIT_INTERFACE");
	}

	/**
	 * 按章节提问：通用参数加章节名、标题和内容
	 */
	public HashMap<String, String> buildChapterParams(String uid, String userName, Question q, Chapter c) {
		// Chapter questions always use faqType 20. The course and chapter ids come from the
		// Chapter, not from the Question.
		HashMap<String, String> map = buildParams(uid, userName, q, 20, c.getCourseId(), c.getChapterId());
		map.put("chapterName", c.getChapterName());
		map.put("title", q.getTitle());
		map.put("content", q.getContent());
		return map;
	}

	/**
	 * Shared fields for every submit form. subjectID, sourceID, sourceName and parentID are read
	 * from the question, so they must be set before this is called. parentID defaults to "" in
	 * Question.
	 */
	public HashMap<String, String> buildParams(String uid, String userName, Question q, int faqType,
			String courseId, String chapterId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", uid);
		map.put("userName", userName);
		map.put("courseID", courseId);
		map.put("chapterID", chapterId);
		map.put("subjectID", q.getSubjectId());
		map.put("sourceID", q.getSourceId());
		map.put("sourceName", q.getSourceName());
		map.put("parentID", q.getParentId());
		map.put("faqType", String.valueOf(faqType));
		return map;
	}
}
