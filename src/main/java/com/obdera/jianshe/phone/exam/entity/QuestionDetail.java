/*
 * Pairs a question's index in the paper with its sub-index under a shared passage. AnswerCardView
 * prints getIndex as the cell number.
 */
package com.obdera.jianshe.phone.exam.entity;

/**
 * 试题在试卷中的序号；subIndex是子题在短文下的序号
 */
public class QuestionDetail {
	private int index;
	private int subIndex;

	public QuestionDetail(int index, int subIndex) {
		this.index = index;
		this.subIndex = subIndex;
	}

	public int getIndex() {
		return index;
	}

	public int getSubIndex() {
		return subIndex;
	}
}
