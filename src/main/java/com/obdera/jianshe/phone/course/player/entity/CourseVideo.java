/*
 * One video of a courseware. Its local file is downloadPath/videoId.mp4, and the video counts as
 * downloaded whenever that file exists.
 */
package com.obdera.jianshe.phone.course.player.entity;

import java.io.File;
import java.io.Serializable;

/**
 * 课件中的一个视频；downloadPath为该课件的下载目录，下载的文件名为videoId.mp4
 */
public class CourseVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String videoId, name, url, cwareId, cwId, cName, cwareUrl, courseId, subjectId, downloadPath;
	public int playType;

	public int getPlayType() {
		return playType;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public String getLocalPath() {
		// With a null downloadPath the path starts with "null", so callers set downloadPath first,
		// as PlayListUtils does.
		return downloadPath + File.separator + videoId + ".mp4";
	}

	public boolean isDownloaded() {
		return new File(getLocalPath()).exists();
	}
}
