/*
 * Serializable major with its recommended courses. The list starts empty, so CourseQuery can
 * append to it while reading rows.
 */
package com.obdera.jianshe.phone.course.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专业（考试），带推荐课程
 */
public class Major implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<CourseRecommend> recommends = new ArrayList<CourseRecommend>();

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

	public List<CourseRecommend> getRecommends() {
		return recommends;
	}

	public void setRecommends(List<CourseRecommend> recommends) {
		this.recommends = recommends;
	}
}
