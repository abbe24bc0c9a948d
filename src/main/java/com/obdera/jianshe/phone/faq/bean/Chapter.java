/*
 * Serializable value holding the course id, chapter id and chapter name of a question. It is
 * passed in an Intent extra and read by FaqApi.buildChapterParams.
 */
package com.obdera.jianshe.phone.faq.bean;

import java.io.Serializable;

/**
 * 提问所属的课程章节
 */
public class Chapter implements Serializable {
	private String courseId;
	private String chapterId;
	private String chapterName;

	public Chapter(String courseId, String chapterId, String chapterName) {
		this.courseId = courseId;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}
}
