/*
 * Serializable FAQ topic: id, title, content, creation time and answer count. It is built from the
 * server list or from the local cache, and passed between screens as the "faqEntity" extra.
 */
package com.obdera.jianshe.phone.faq.bean;

import java.io.Serializable;

/**
 * 答疑板上的一个问题（主题）
 */
public class FaqTopic implements Serializable {
	private String id;
	private String title;
	private String content;
	private String createTime;
	/**
	 * Kept as the server's string and shown as-is by FaqTopicAdapter; it is never parsed as a
	 * number.
	 */
	private String answerCount;

	public FaqTopic(String id, String title, String content, String createTime, String answerCount) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.createTime = createTime;
		this.answerCount = answerCount;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAnswerCount() {
		return answerCount;
	}
}
