/*
 * Reuses the course answer board unchanged and only replaces its page title with "我的答疑".
 */
package com.obdera.jianshe.phone.faq.ui;

/**
 * 我的答疑
 */
public class FaqMainActivity extends FaqUserCourseActivity {
	@Override
	protected String title() {
		return "我的答疑";
	}
}
