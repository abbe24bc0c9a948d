/*
 * Runs the practice screen in daily mode, giving PracticeActivity only that mode and the fixed
 * title.
 */
package com.obdera.jianshe.phone.single.ui;

import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.ui.PracticeActivity;

/**
 * 每日一练
 */
public class DayTestMainActivity extends PracticeActivity {
	public DayTestMainActivity() {
		super(ExamModes.DAILY, "每日一练");
	}
}
