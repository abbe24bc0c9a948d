/*
 * Builds one subject's page: a scroll view holding, for each course saved for the current user
 * under that subject, a title and a three-column grid of study tools. refresh rebuilds the rows
 * from CourseQuery, and setMajorMode reruns it so every course shows as not bought. Tapping a
 * title writes the subject, course and purchase state into UserSession before opening
 * CwareActivity, which takes the course from there.
 */
package com.obdera.jianshe.phone.course.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.adapter.StudyToolsAdapter;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.ui.CwareActivity;
import com.obdera.jianshe.phone.faq.indicator.IndicatorChildBase;
import com.obdera.jianshe.phone.faq.indicator.IndicatorItem;

/**
 * 一个科目的页面：科目下的课程，每个课程带学习工具
 */
public class CourseIndicatorChild extends IndicatorChildBase {
	private final Context context;
	private final CourseEntry subject;
	private final ScrollView root;
	private final LinearLayout layout;
	private boolean majorMode;

	public CourseIndicatorChild(Context context, IndicatorItem item, CourseEntry subject) {
		this.context = context;
		this.subject = subject;
		root = new ScrollView(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		root.addView(layout);
		// Rows are built at construction, and major mode, when set later, triggers a second build.
		refresh();
	}

	/**
	 * 专业推荐模式下课程都按未购买处理
	 */
	public void setMajorMode(boolean majorMode) {
		this.majorMode = majorMode;
		refresh();
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	public void refresh() {
		// Removing all rows first keeps repeated refreshes from stacking duplicate rows.
		layout.removeAllViews();
		for (CourseEntry course : CourseQuery.getCourses(UserSession.getUid(), subject.getId())) {
			// A course counts as bought only when its type is "1" and major mode is off.
			layout.addView(courseView(context, subject.getId(), course.getId(), course.getName(),
					"1".equals(course.getType()) && !majorMode));
		}
	}

	/**
	 * 一个课程：点名称进入课件页，下面是学习工具（未购买时需购课）
	 */
	public static View courseView(final Context context, final String subjectId, final String courseId,
			final String name, final boolean bought) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		// Unbought courses get the trial mark appended to their name.
		title.setText(bought ? name : name + "（试听）");
		title.setTextSize(17);
		title.setPadding(30, 30, 30, 10);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSession.setSubjectId(subjectId);
				UserSession.setCourseId(courseId);
				// Both the paid and bought session flags take the single bought value.
				UserSession.setPaidUser(bought);
				UserSession.setBoughtCourse(bought);
				context.startActivity(new Intent(context, CwareActivity.class).putExtra("title", name));
			}
		});
		// 放在ScrollView中，高度按全部行计算
		GridView grid = new GridView(context) {
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				// Inside a ScrollView, a GridView would otherwise be measured to about one row.
				// This large AT_MOST spec lets it take the height of all its rows. The shift by 2
				// keeps the size within MeasureSpec's size bits, because the top two bits hold the
				// mode.
				super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		grid.setNumColumns(3);
		// The adapter receives !bought, so the tools of an unbought course ask for a purchase.
		grid.setAdapter(new StudyToolsAdapter(context, subjectId, courseId, !bought,
				StudyToolsAdapter.getDefaultTools()));
		view.addView(title);
		view.addView(grid);
		return view;
	}
}
