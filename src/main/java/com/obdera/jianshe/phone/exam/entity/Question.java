/*
 * Mutable bean for one question, filled field by field by PaperQuestionsRequest from the server
 * JSON and read by the exam views. Several getters are aliases: getExamPaperStrId returns the
 * question id, getStemContent the parent content, getTitle the content, and getTypeId the numeric
 * question type as text.
 */
package com.obdera.jianshe.phone.exam.entity;

import java.util.ArrayList;

/**
 * 试题；短文（题干）即父题内容，quesType 2为多选题
 */
public class Question {
	private String questionId;
	private String paperViewId;
	private String partId;
	private String partName;
	/**
	 * Position across the whole paper, starting at 1. PaperQuestionsRequest keeps counting across
	 * parts rather than restarting in each one.
	 */
	private int index;
	/**
	 * PaperQuestionsRequest sets this to "0" when the JSON has no parentID.
	 */
	private String parentId;
	private String parentContent;
	private String content;
	private int quesType;
	private String quesViewType;
	private String rightAnswer;
	private String analysis;
	private float score;
	private float splitScore;
	private String siteCourseId;
	private String userAnswer;
	/**
	 * Created empty and handed out as the live list by getOptions, so it is never null and callers
	 * add options to it directly.
	 */
	private ArrayList<QuestionOption> options = new ArrayList<QuestionOption>();

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getPaperViewId() {
		return paperViewId;
	}

	public void setPaperViewId(String paperViewId) {
		this.paperViewId = paperViewId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setSplitScore(float splitScore) {
		this.splitScore = splitScore;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getExamPaperStrId() {
		return questionId;
	}

	public String getStemContent() {
		return parentContent;
	}

	public String getTypeId() {
		// Example: quesType 2 gives "2".
		return String.valueOf(quesType);
	}

	public ArrayList<QuestionOption> getOptions() {
		return options;
	}

	public String getTitle() {
		return content;
	}
}
