/*
 * Reports whether a video has been downloaded. It builds a CourseVideo that points at the ware's
 * folder under the app download path and checks whether the video file exists.
 */
package com.obdera.jianshe.phone.course.data;

import java.io.File;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StorageUtil;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

/**
 * 视频的下载状态
 */
public class CourseStatusUtils {
	/**
	 * 1为已下载，-1为未下载
	 */
	public static int getDownloadStatus(String cwareId, String videoId) {
		CourseVideo video = new CourseVideo();
		video.videoId = videoId;
		// Uses the same folder layout as PlayListUtils: the download root, then the cwareId.
		video.downloadPath = StorageUtil.getDownloadPath(BaseApplication.getInstance()) + File.separator + cwareId;
		return video.isDownloaded() ? 1 : -1;
	}
}
