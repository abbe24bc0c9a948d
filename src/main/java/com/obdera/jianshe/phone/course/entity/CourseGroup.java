/*
 * A named chapter holding its wares. The list starts empty, so callers can add to it directly.
 */
package com.obdera.jianshe.phone.course.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件分组（章）
 */
public class CourseGroup {
	public String name;
	private List<CourseWare> cwares = new ArrayList<CourseWare>();

	public List<CourseWare> getCwares() {
		return cwares;
	}

	public void setCwares(List<CourseWare> cwares) {
		this.cwares = cwares;
	}
}
