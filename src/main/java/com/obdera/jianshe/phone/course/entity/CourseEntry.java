/*
 * Serializable list item with id, name and type. For subjects the type comes from the subject
 * table, for courses it holds the isBuy value, and for home columns it is the recommendation id.
 */
package com.obdera.jianshe.phone.course.entity;

import java.io.Serializable;

/**
 * 列表中的一项：科目或首页栏目
 */
public class CourseEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
