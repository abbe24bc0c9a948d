/*
 * Serializable wrapper for the questions of one topic, as built by FaqDetailParser and listed by
 * FaqInfoActivity.
 */
package com.obdera.jianshe.phone.faq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个主题下的提问与老师回复
 */
public class FaqDetail implements Serializable {
	private List<Question> questions;

	public FaqDetail(List<Question> questions) {
		this.questions = questions;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
