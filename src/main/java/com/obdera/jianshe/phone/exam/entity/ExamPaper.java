/*
 * Describes one paper: its id, view id, name and the part it belongs to, plus course and answer
 * ids that callers set directly.
 */
package com.obdera.jianshe.phone.exam.entity;

import java.io.Serializable;

/**
 * 试卷；章节即试卷所在的部分
 */
public class ExamPaper implements Serializable {
	private int paperId;
	private String paperViewId;
	private String paperName;
	private String paperPartId;
	/**
	 * Public and mutable, and an empty string rather than null until assigned.
	 */
	public String courseId = "";
	public String answerId = "";

	public ExamPaper(int paperId, String paperViewId, String paperName, String paperPartId) {
		this.paperId = paperId;
		this.paperViewId = paperViewId;
		this.paperName = paperName;
		this.paperPartId = paperPartId;
	}

	public int getPaperId() {
		return paperId;
	}

	public String getPaperViewId() {
		return paperViewId;
	}

	public String getPaperName() {
		return paperName;
	}

	public String getPaperPartId() {
		return paperPartId;
	}

	/**
	 * Returns the same value as getPaperPartId.
	 */
	public String getChapterId() {
		return paperPartId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getAnswerId() {
		return answerId;
	}
}
