/*
 * Turns each study record into a two-line list row: the courseware name, then the video name with
 * the resume position shown as minutes and seconds.
 */
package com.obdera.jianshe.phone.course.adapter;

import java.util.List;
import java.util.Locale;

import android.content.Context;

import com.obdera.jianshe.phone.course.entity.StudyRecord;

/**
 * 听课记录：课件、视频和上次看到的位置
 */
public class StudyRecordAdapter extends TextListAdapter<StudyRecord> {
	public StudyRecordAdapter(Context context, List<StudyRecord> list) {
		super(context, list);
	}

	@Override
	protected String getText(StudyRecord r) {
		// nextBeginTime is in seconds. For 125, 125/60 = 2 and 125 % 60 = 5, so it shows 02:05.
		// Minutes are not capped, so 3700 shows 61:40.
		return String.format(Locale.CHINA, "%s\n%s  上次看到%02d:%02d", r.getCName(), r.videoName,
				r.nextBeginTime / 60, r.nextBeginTime % 60);
	}
}
