/*
 * Serializable record of one answered question, keyed by answer id and question id.
 * QuestionTextHelper.saveQuestionResult copies all five fields into exam_question_result.
 */
package com.obdera.jianshe.phone.exam.entity;

import java.io.Serializable;

/**
 * 一道题的作答结果，answerResult：1正确 0错误 -1不判对错
 */
public class QuestionResult implements Serializable {
	private String answerId;
	private String questionId;
	private String userAnswer;
	/**
	 * Kept as a string, not a number, and stored exactly as given.
	 */
	private String userScore;
	private int answerResult;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public int getAnswerResult() {
		return answerResult;
	}

	public void setAnswerResult(int answerResult) {
		this.answerResult = answerResult;
	}
}
