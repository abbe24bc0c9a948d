/*
 * Builds a tab bar above a content frame. Each item becomes a TextView tab, and tapping tab i puts
 * children.get(i)'s view in the frame and highlights that tab. The tabs and the children are
 * matched by index, and the first child is shown on construction.
 */
package com.obdera.jianshe.phone.faq.indicator;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏加页面：点标签显示对应页面；isScrollable()为false时标签等宽排满一行
 */
public class IndicatorLayout {
	/**
	 * Indexed in step with the tab items, so it must have at least as many entries as there are
	 * items.
	 */
	private final List<IndicatorChildBase> children;
	private final LinearLayout root;
	private final LinearLayout tabLayout;
	private final FrameLayout pager;

	public IndicatorLayout(Context context, List<IndicatorChildBase> children, List<IndicatorItem> items) {
		this.children = children;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		tabLayout = new LinearLayout(context);
		pager = new FrameLayout(context);
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(items.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(20, 20, 20, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			// Scrollable tabs wrap their text. Otherwise each tab gets width 0 and weight 1, so n
			// tabs share the row equally.
			tabLayout.addView(tab, isScrollable()
					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// isScrollable is called during construction, so an override runs before a subclass's own
		// fields are set.
		if (isScrollable()) {
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			scroll.addView(tabLayout);
			root.addView(scroll);
		} else {
			root.addView(tabLayout);
		}
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Shows the first page immediately, which requires at least one child.
		select(0);
	}

	public boolean isScrollable() {
		return true;
	}

	private void select(int index) {
		int tab = 0;
		// Only children whose class is exactly TextView are counted as tabs, using their own
		// counter. Another kind of view added through getTabLayout therefore does not shift which
		// tab matches index.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View v = tabLayout.getChildAt(i);
			if (v.getClass() == TextView.class) {
				((TextView) v).setTextColor(tab++ == index ? 0xFF1E88E5 : Color.DKGRAY);
			}
		}
		// The frame holds one page at a time; the previous page's view is detached before the new
		// one is added.
		pager.removeAllViews();
		pager.addView(children.get(index).getView());
	}

	public View getView() {
		return root;
	}

	public ViewGroup getTabLayout() {
		return tabLayout;
	}

	/**
	 * Refreshes every page, not only the one on screen.
	 */
	public void refresh() {
		for (IndicatorChildBase child : children) {
			child.refresh();
		}
	}
}
