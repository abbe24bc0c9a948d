/*
 * One choice of a choice question, with its order and the id of the question that owns it.
 */
package com.obdera.jianshe.phone.exam.entity;

/**
 * 选择题的选项：quesOption是选项字母，quesValue是选项内容
 */
public class QuestionOption {
	/**
	 * Order of the option within its question, copied from the JSON "sequence" field.
	 */
	private int sequence;
	/**
	 * This is an int, while Question keeps its id as a String. PaperQuestionsRequest reads it with
	 * getInt.
	 */
	private int questionId;
	/**
	 * OptionPanel matches this letter against answer strings with contains, so it is expected to
	 * be a single character.
	 */
	private String quesOption;
	private String quesValue;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuesOption() {
		return quesOption;
	}

	public void setQuesOption(String quesOption) {
		this.quesOption = quesOption;
	}

	public String getQuesValue() {
		return quesValue;
	}

	public void setQuesValue(String quesValue) {
		this.quesValue = quesValue;
	}
}
