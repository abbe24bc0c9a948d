/*
 * Wraps one recommended course as an indicator page. It reuses CourseIndicatorChild.courseView
 * with bought set to false, so the title carries the trial mark and the tools behave as
 * unpurchased.
 */
package com.obdera.jianshe.phone.course.view;

import android.content.Context;
import android.view.View;

import com.obdera.jianshe.phone.course.entity.CourseRecommend;
import com.obdera.jianshe.phone.faq.indicator.IndicatorChildBase;
import com.obdera.jianshe.phone.faq.indicator.IndicatorItem;

/**
 * 专业推荐的一个课程（按未购买处理，可试听）
 */
public class MajorIndicatorChild extends IndicatorChildBase {
	private final View view;

	public MajorIndicatorChild(Context context, IndicatorItem item, CourseRecommend course) {
		view = CourseIndicatorChild.courseView(context, "", course.getId(), course.getName(), false);
	}

	@Override
	public View getView() {
		return view;
	}
}
