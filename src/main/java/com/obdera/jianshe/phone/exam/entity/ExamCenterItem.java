/*
 * Pairs one center with one of its papers as a single list row.
 */
package com.obdera.jianshe.phone.exam.entity;

/**
 * 考试中心列表的一行：考试中心下的一份试卷
 */
public class ExamCenterItem {
	public final ExamCenter center;
	public final ExamPaper paper;

	public ExamCenterItem(ExamCenter center, ExamPaper paper) {
		this.center = center;
		this.paper = paper;
	}

	@Override
	public String toString() {
		// Both fields must be non-null here. The label is the center name, two spaces, then the
		// paper name.
		return center.getCenterName() + "  " + paper.getPaperName();
	}
}
