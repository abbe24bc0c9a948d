/*
 * Serializable record of one student question, carried to SubmitService in an Intent. The asking
 * screen fills in content, images and local id, and the subclasses add title and subject. FaqApi
 * reads subject, source and parent fields for the submit form. FaqDatabase stores user, ids,
 * status, title, content and time. FaqDetailParser sets only content, creation time and reply.
 */
package com.obdera.jianshe.phone.faq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 学员的一条提问（含老师回复），提交时附带图片与语音
 */
public class Question implements Serializable {
	/**
	 * Local file paths of the attached images, set to the asking screen's own list.
	 */
	private List<String> imagePaths;
	private String voicePath;
	private String content;
	private String title;
	private String subjectId;
	private String sourceId;
	private String sourceName;
	/**
	 * Defaults to "" instead of null. It is sent as parentID and stored as the question's topicId
	 * in the local table.
	 */
	private String parentId = "";
	/**
	 * Per-device id (a millisecond timestamp string when set by FaqAskActivity), used to find the
	 * local row when its status changes.
	 */
	private String localId;
	/**
	 * Server-side id. It defaults to 0 and is stored as its decimal string.
	 */
	private int questionId;
	private String userPaperNum;
	private String paperNum;
	private String status;
	private String createTime;
	private String userId;
	/**
	 * Teacher's reply. FaqDetailParser sets "" when there is none, and FaqInfoActivity relies on
	 * that to show its placeholder.
	 */
	private String replyContent;
	private QuestionCategory category;
	private int answerCount;
	private String answerFlag;

	public List<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getUserPaperNum() {
		return userPaperNum;
	}

	public void setPaperNum(String paperNum) {
		this.paperNum = paperNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setCategory(QuestionCategory category) {
		this.category = category;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public void setAnswerFlag(String answerFlag) {
		this.answerFlag = answerFlag;
	}
}
