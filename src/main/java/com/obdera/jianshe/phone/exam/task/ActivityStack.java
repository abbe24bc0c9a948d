package com.obdera.jianshe.phone.exam.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的做题页与答题卡页
 */
public class ActivityStack {
	/**
	 * Shared static list. Entries stay until removed, so every activity that is added must be
	 * removed when it ends.
	 */
	public static final List<Activity> activities = new ArrayList<Activity>();
}
