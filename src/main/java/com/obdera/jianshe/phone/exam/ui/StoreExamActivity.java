/*
 * Favorite-question page: PracticeActivity run in FAV mode under the favorites title.
 */
package com.obdera.jianshe.phone.exam.ui;

import com.obdera.jianshe.phone.exam.newexam.util.ExamModes;

/**
 * 收藏题：只读，显示答案与解析
 */
public class StoreExamActivity extends PracticeActivity {
	public StoreExamActivity() {
		super(ExamModes.FAV, "收藏题");
	}
}
