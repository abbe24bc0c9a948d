/*
 * Lists the videos of one video courseware, passed as the "cware_extra" extra, and plays the one
 * tapped. showVideos is shared with DownloadManageActivity. It adds a ListView to the title
 * activity's root, marks downloaded videos in their label and adds a tip when the list is empty.
 * play starts PlayController with the tapped index and the whole list, so the player can move
 * between videos.
 */
package com.obdera.jianshe.phone.course.ui;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.frame.util.StorageUtil;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.adapter.TextListAdapter;
import com.obdera.jianshe.phone.course.data.PlayListUtils;
import com.obdera.jianshe.phone.course.entity.CourseWare;
import com.obdera.jianshe.phone.course.player.PlayController;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

/**
 * 视频课件的视频列表（extra cware_extra），点一个视频播放
 */
public class VideoActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CourseWare cware = (CourseWare) getIntent().getSerializableExtra("cware_extra");
		setTitleView(cware.name);
		// The course id comes from the session, while the subject id comes from the courseware
		// itself.
		showVideos(this, PlayListUtils.getPlayList(cware.getCwareId(), StorageUtil.getDownloadPath(this),
				UserSession.getCourseId(), cware.subjectId), "暂无视频");
	}

	static void showVideos(final TitleActivity activity, final ArrayList<CourseVideo> videos, String empty) {
		ListView list = new ListView(activity);
		list.setAdapter(new TextListAdapter<CourseVideo>(activity, videos) {
			@Override
			protected String getText(CourseVideo v) {
				// The label is built from the video's name alone, with a downloaded mark appended
				// when the file is present.
				return v.isDownloaded() ? v.name + "（已下载）" : v.name;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes videos directly, because the adapter shows the same list in
				// the same order.
				play(activity, videos, position);
			}
		});
		activity.root.addView(list);
		if (videos.isEmpty()) {
			TextView tip = new TextView(activity);
			tip.setText(empty);
			// The tip is added below the empty list rather than replacing it.
			activity.root.addView(tip);
		}
	}

	/**
	 * 打开播放页，播放列表中第index个视频
	 */
	public static void play(Context context, ArrayList<CourseVideo> videos, int index) {
		// index must be a valid position in videos, or get throws before anything starts.
		CourseVideo v = videos.get(index);
		// The whole list travels as a Serializable extra alongside the index, so the player
		// receives every video, not just the chosen one.
		context.startActivity(new Intent(context, PlayController.class).putExtra("index", index)
				.putExtra("cwID", v.cwId).putExtra("cwareID", v.cwareId).putExtra("cName", v.cName)
				.putExtra("cwareUrl", v.cwareUrl).putExtra("subjectID", v.subjectId).putExtra("videos", videos));
	}
}
