/*
 * One subject with its id, its name and the courses read for it.
 */
package com.obdera.jianshe.phone.shopping.model;

import java.util.List;

/**
 * 科目及其课程
 */
public class SubjectGroup {
	public int id;
	public String name;
	public List<CourseItem> courses;
}
