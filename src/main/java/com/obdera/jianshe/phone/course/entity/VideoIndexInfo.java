/*
 * Pairs a raw playlist with the index of the video to play.
 */
package com.obdera.jianshe.phone.course.entity;

import java.util.ArrayList;

/**
 * 播放列表及要播放的序号
 */
public class VideoIndexInfo {
	public int index;
	public ArrayList list;
}
