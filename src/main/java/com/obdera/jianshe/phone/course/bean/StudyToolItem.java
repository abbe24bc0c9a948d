/*
 * Describes a study tool entry by its name and two drawable resource ids, one for the normal state
 * and one for the pressed state; type is set afterwards.
 */
package com.obdera.jianshe.phone.course.bean;

/**
 * 学习工具：名称、图标和类型
 */
public class StudyToolItem {
	public int type;
	private String name;
	private int normalResId, pressedResId;

	public StudyToolItem(String name, int normalResId, int pressedResId) {
		this.name = name;
		this.normalResId = normalResId;
		this.pressedResId = pressedResId;
	}

	/**
	 * Returns this, so the type can be chained onto the constructor call.
	 */
	public StudyToolItem setType(int type) {
		this.type = type;
		return this;
	}

	public String getName() {
		return name;
	}

	public int getNormalResId() {
		return normalResId;
	}

	public int getPressedResId() {
		return pressedResId;
	}
}
