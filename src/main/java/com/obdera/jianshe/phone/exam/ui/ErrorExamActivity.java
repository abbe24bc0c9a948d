/*
 * Practice screen opened in READ_ERROR mode with its own title.
 */
package com.obdera.jianshe.phone.exam.ui;

import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;

/**
 * 错题集：只读，显示答案与解析
 */
public class ErrorExamActivity extends PracticeActivity {
	public ErrorExamActivity() {
		super(ExamModes.READ_ERROR, "错题集");
	}
}
