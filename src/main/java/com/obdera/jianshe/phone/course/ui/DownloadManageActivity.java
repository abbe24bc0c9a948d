/*
 * Lists every downloaded video across all locally stored courseware. Each courseware's play list
 * is built against the download folder, and only videos reporting isDownloaded are kept.
 * VideoActivity.showVideos then shows them, with a tip when none are found.
 */
package com.obdera.jianshe.phone.course.ui;

import java.util.ArrayList;

import android.os.Bundle;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.frame.util.StorageUtil;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.data.PlayListUtils;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

/**
 * 我的下载：本地课件中已下载的视频
 */
public class DownloadManageActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("我的下载");
		ArrayList<CourseVideo> videos = new ArrayList<CourseVideo>();
		for (CourseWare cw : CourseWareRepository.getAll()) {
			// Uses each courseware's own course and subject ids rather than the session's, so
			// videos from all courses appear.
			for (CourseVideo v : PlayListUtils.getPlayList(cw.cwareId, StorageUtil.getDownloadPath(this),
					cw.courseId, cw.subjectId)) {
				if (v.isDownloaded()) {
					videos.add(v);
				}
			}
		}
		VideoActivity.showVideos(this, videos, "暂无下载的视频");
	}
}
