/*
 * One courseware as sent by the server and stored as JSON, together with its videos.
 */
package com.obdera.jianshe.phone.course.entity;

import java.io.Serializable;
import java.util.List;

import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

/**
 * 课件：type为"1"是视频课件，其它类型显示content文字；openStatus为"0"表示尚未开通
 */
public class CourseWare implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cwId, cwareId, name, type, content, openStatus, cwareUrl, courseId, subjectId;
	/**
	 * Starts at 0, but JSON parsing can still leave it null, which CourseWareRepository.save
	 * stores as 0.
	 */
	public Double progress = 0d;
	// 所属章名，只在本地读出时设置
	public transient String groupName;
	/**
	 * Filled from JSON and may be null, which PlayListUtils treats as no videos.
	 */
	public List<CourseVideo> videos;

	public String getType() {
		return type;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getContent() {
		return content;
	}

	public String getOpenStatus() {
		return openStatus;
	}

	public void setProgress(Double progress) {
		this.progress = progress;
	}
}
