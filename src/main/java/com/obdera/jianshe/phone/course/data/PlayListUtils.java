/*
 * Builds a player playlist from a locally stored courseware, and finds a video's position in such
 * a list.
 */
package com.obdera.jianshe.phone.course.data;

import java.io.File;
import java.util.ArrayList;

import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

/**
 * 课件的播放列表
 */
public class PlayListUtils {
	/**
	 * 本地保存的课件的视频，带上课件信息和下载目录；课件不在本地时为空表
	 */
	public static ArrayList<CourseVideo> getPlayList(String cwareId, String downloadPath, String courseId,
			String subjectId) {
		ArrayList<CourseVideo> list = new ArrayList<CourseVideo>();
		// Uses whichever user's copy is stored first. Each video is filled with ware, course and
		// folder details, so the player and the study records have them.
		CourseWare cw = CourseWareRepository.getCware(cwareId);
		if (cw != null && cw.videos != null) {
			for (CourseVideo v : cw.videos) {
				v.cwareId = cwareId;
				v.cwId = cw.cwId;
				v.cName = cw.name;
				v.cwareUrl = cw.cwareUrl;
				v.courseId = courseId;
				v.subjectId = subjectId;
				// Each ware downloads into its own subfolder, for example root/abc for cwareId
				// abc.
				v.downloadPath = downloadPath + File.separator + cwareId;
				list.add(v);
			}
		}
		return list;
	}

	/**
	 * 视频在列表中的序号，没有时为-1
	 */
	public static int indexOf(ArrayList list, String videoId) {
		for (int i = 0; i < list.size(); i++) {
			if (((CourseVideo) list.get(i)).videoId.equals(videoId)) {
				return i;
			}
		}
		return -1;
	}
}
