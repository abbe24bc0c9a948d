/*
 * Fixed pair of an id and a display name for a course module the user has opened.
 */
package com.obdera.jianshe.phone.course.bean;

/**
 * 用户已开通的课程模块（科目）
 */
public class CourseModule {
	private String id;
	private String name;

	public CourseModule(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
