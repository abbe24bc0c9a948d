/*
 * Serializable recommendation with id, name and a selected flag. Majors store only id and name,
 * and home columns keep only the entries whose flag is set.
 */
package com.obdera.jianshe.phone.course.entity;

import java.io.Serializable;

/**
 * 推荐项：专业下的推荐课程，或首页栏目
 */
public class CourseRecommend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
