/*
 * Name, id and type of one tab in an IndicatorLayout. Only the name is read there, as the tab
 * text.
 */
package com.obdera.jianshe.phone.faq.indicator;

/**
 * 指示器的一个标签
 */
public class IndicatorItem {
	private String name;
	private String id;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
