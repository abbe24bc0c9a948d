/*
 * Holds a major's exam countdown text, exam status and exam name, plus its top lines. InforCache
 * builds it from cached rows.
 */
package com.obdera.jianshe.phone.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专业的考试倒计时与头条
 */
public class CountdownInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String distanceTime;
	private String examStatus;
	private String examName;
	/**
	 * Null until setTopLines is called. InforCache sets it on every instance it returns.
	 */
	private List<TopLine> topLines;

	public String getDistanceTime() {
		return distanceTime;
	}

	public void setDistanceTime(String distanceTime) {
		this.distanceTime = distanceTime;
	}

	public String getExamStatus() {
		return examStatus;
	}

	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public List<TopLine> getTopLines() {
		return topLines;
	}

	public void setTopLines(List<TopLine> topLines) {
		this.topLines = topLines;
	}
}
