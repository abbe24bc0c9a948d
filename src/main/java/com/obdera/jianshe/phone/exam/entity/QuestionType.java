/*
 * Wraps a single question type id that is fixed at construction.
 */
package com.obdera.jianshe.phone.exam.entity;

/**
 * 题型
 */
public class QuestionType {
	private String typeId;

	public QuestionType(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}
}
