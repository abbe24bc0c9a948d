/*
 * Serializable holder for one top line, cached by InforCache and shown by TopLineAdapter.
 */
package com.obdera.jianshe.phone.home.entity;

import java.io.Serializable;

/**
 * 头条或活动；type "0"为头条，"1"为活动
 */
public class TopLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String filePath;
	private String title;
	private String imageUrl;
	/**
	 * TopLineAdapter shows the activity label when this is "1", and the class name with uptime
	 * otherwise.
	 */
	private String type;
	private String className;
	private String uptime;
	/**
	 * Sort key within a type when InforCache reads the cache back.
	 */
	private int row;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
}
