/*
 * Resume point for one video, with its ware and course details, stored whole as JSON by
 * StudyRecordDao. nextBeginTime is in whole seconds.
 */
package com.obdera.jianshe.phone.course.entity;

/**
 * 听课记录：某视频下次开始播放的位置（秒）
 */
public class StudyRecord {
	public String uid, courseId, subjectId, cwId, cwareId, cName, cwareUrl, videoId, videoName, updateTime;
	public int nextBeginTime;

	public String getCwId() {
		return cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getCName() {
		return cName;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getVideoId() {
		return videoId;
	}
}
