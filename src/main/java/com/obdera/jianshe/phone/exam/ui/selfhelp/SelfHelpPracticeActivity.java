/*
 * Self-help practice screen: a PracticeActivity fixed to exam mode ExamModes.SPA and titled 自助练习.
 */
package com.obdera.jianshe.phone.exam.ui.selfhelp;

import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;
import com.obdera.jianshe.phone.exam.ui.PracticeActivity;

/**
 * 自助练习
 */
public class SelfHelpPracticeActivity extends PracticeActivity {
	public SelfHelpPracticeActivity() {
		super(ExamModes.SPA, "自助练习");
	}
}
