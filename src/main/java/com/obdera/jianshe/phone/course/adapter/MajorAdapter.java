/*
 * Text list of majors in which each row shows the major's name, with the rest left to
 * TextListAdapter.
 */
package com.obdera.jianshe.phone.course.adapter;

import java.util.List;

import android.content.Context;

import com.obdera.jianshe.phone.course.entity.Major;

/**
 * 专业列表
 */
public class MajorAdapter extends TextListAdapter<Major> {
	public MajorAdapter(Context context, List<Major> list) {
		super(context, list);
	}

	@Override
	protected String getText(Major item) {
		return item.getName();
	}
}
