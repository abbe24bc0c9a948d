/*
 * Shows a course page with a row of three text tabs above the content. Tapping a tab builds a
 * fresh fragment for it through newTab and shows it, and current remembers the index. The exam and
 * FAQ tabs get a listener that hides the tab row when their list scrolls up and shows it again on
 * refresh. Setting the static needRefresh makes the next onResume rebuild the current tab.
 */
package com.obdera.jianshe.phone.course.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.app.ui.fragment.ExamCenterFragment;
import com.obdera.jianshe.phone.app.ui.fragment.FaqFragment;
import com.obdera.jianshe.phone.course.fragment.CoursewareFragment;

/**
 * 课程页：课件等标签（课程由UserSession的courseId、subjectId指定）
 */
public class CwareActivity extends TitleActivity {
	/** 课件页各标签列表的状态回调 */
	public interface ListStateListener {
		void onListRefresh();

		void onListScrollUp();
	}

	/** 课程数据有变，回到本页时重新加载当前标签 */
	public static boolean needRefresh;

	static final String[] TABS = { "课件", "考试中心", "答疑" };
	private int current;
	private LinearLayout tabs;

	/**
	 * 按TABS的序号新建标签页
	 */
	protected Fragment newTab(int index) {
		// Index 1 is the exam center and 2 the FAQ list. Any other index, 0 included, gives the
		// courseware list, which gets no list listener, so the tab row never hides there.
		if (index == 1) {
			ExamCenterFragment exam = new ExamCenterFragment();
			exam.setListStateListener(listStateListener);
			return exam;
		} else if (index == 2) {
			FaqFragment faq = new FaqFragment();
			faq.setListStateListener(listStateListener);
			return faq;
		}
		return new CoursewareFragment();
	}

	/** 列表刷新时显示标签栏，上滑时收起，留出列表空间 */
	private final ListStateListener listStateListener = new ListStateListener() {
		@Override
		public void onListRefresh() {
			// Needs tabs, so fragments must not call back before onCreate has built the row.
			tabs.setVisibility(View.VISIBLE);
		}

		@Override
		public void onListScrollUp() {
			tabs.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// Falls back to the first tab's name when the caller passes no title.
		setTitleView(title == null ? "课件" : title);
		tabs = new LinearLayout(this);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TABS[i]);
			tab.setPadding(30, 16, 30, 16);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			tabs.addView(tab);
		}
		root.addView(tabs);
		// Cleared here because the first tab loads fresh anyway; a flag left over from an earlier
		// page would otherwise cause a second load in onResume.
		needRefresh = false;
		select(0);
	}

	private void select(int index) {
		current = index;
		// Always a new fragment, so tapping the tab already shown reloads it.
		showFragment(newTab(index));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			// Reloads whichever tab was last selected, not the first one.
			select(current);
		}
	}
}
