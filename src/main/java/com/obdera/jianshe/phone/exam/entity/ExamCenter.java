/*
 * Immutable value for one exam center: an id, a display name and a site course id, all fixed at
 * construction and exposed through getters only.
 */
package com.obdera.jianshe.phone.exam.entity;

import java.io.Serializable;

/**
 * 考试中心
 */
public class ExamCenter implements Serializable {
	private String centerId;
	private String centerName;
	private String siteCourseId;

	public ExamCenter(String centerId, String centerName, String siteCourseId) {
		this.centerId = centerId;
		this.centerName = centerName;
		this.siteCourseId = siteCourseId;
	}

	public String getCenterId() {
		return centerId;
	}

	public String getCenterName() {
		return centerName;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}
}
