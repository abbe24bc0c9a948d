/*
 * Shows the student answer threads of the current course by placing a FaqFragment in a full-size
 * frame under the page that FaqPage.root builds. Subclasses change only title().
 */
package com.obdera.jianshe.phone.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.app.ui.fragment.FaqFragment;
import com.obdera.jianshe.phone.faq.base.FaqPage;

/**
 * 答疑板：当前课程下学员的答疑主题
 */
public class FaqUserCourseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The fixed id lets the fragment manager find this container again after the activity is
		// recreated.
		container.setId(R.id.faq_container);
		FaqPage.root(this, title()).addView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// After recreation the fragment manager restores the fragment on its own, so adding one
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.faq_container, new FaqFragment()).commit();
		}
	}

	protected String title() {
		return "答疑板";
	}
}
