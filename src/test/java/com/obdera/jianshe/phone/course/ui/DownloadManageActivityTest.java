/*
 * Seeds the course-ware repository with one chapter holding one courseware and two videos. It then
 * creates an empty file for only the second video under the download path and builds the
 * download-management activity. The test checks that only that video is listed and that clicking
 * it starts a player with it. An empty file is enough here, because its existence alone is what
 * the screen reacts to.
 */
package com.obdera.jianshe.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obdera.frame.util.StorageUtil;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.dao.CourseWareRepository;
import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.player.entity.CourseVideo;

@RunWith(RobolectricTestRunner.class)
public class DownloadManageActivityTest {
	@Test
	public void listsDownloadedVideosAndPlaysOne() throws Exception {
		// Gson reads the unquoted keys and single-quoted strings because its fromJson parses
		// leniently. The groups are saved under course "1101" with an empty first argument.
		CourseWareRepository.save("", "1101", Arrays.asList(new Gson().fromJson("[{name:'第一章',cwares:[{cwareId:'w1',"
				+ "name:'1.1',videos:[{videoId:'v1',name:'一'},{videoId:'v2',name:'二'}]}]}]", CourseGroup[].class)));
		// The path follows downloadPath/cwareId/videoId.mp4. Only v2 gets a file, so v1 must be
		// left out of the list.
		File file = new File(StorageUtil.getDownloadPath(RuntimeEnvironment.getApplication()) + "/w1/v2.mp4");
		// The w1 folder does not exist yet; without mkdirs, createNewFile would throw.
		file.getParentFile().mkdirs();
		file.createNewFile();
		DownloadManageActivity a = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
		ListView list = Views.all(a.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(1, list.getAdapter().getCount());
		// Each row is a plain TextView whose text is the video name followed by the downloaded
		// suffix.
		assertEquals("二（已下载）", ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText());
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		// The player receives an ArrayList of CourseVideo, and the clicked video is its first
		// element.
		assertEquals("v2", ((ArrayList<CourseVideo>) play.getSerializableExtra("videos")).get(0).videoId);
	}
}
