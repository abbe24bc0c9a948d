/*
 * Holds one course as read from the local tables, along with its bought and selected flags.
 */
package com.obdera.jianshe.phone.shopping.model;

/**
 * 可选购的课程
 */
public class CourseItem {
	public int id;
	public String name;
	public String price;
	public boolean bought;
	public boolean selected;
}
