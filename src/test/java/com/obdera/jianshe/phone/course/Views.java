/*
 * Recursive view-tree search shared by the course tests: all() collects the views of a type, and
 * text() picks the first shown label with a given prefix from that list.
 */
package com.obdera.jianshe.phone.course;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views in a tree for the course tests. */
public final class Views {
	private Views() {
	}

	/**
	 * Pre-order: a view comes before its children, and children come in index order, which is the
	 * order text() scans.
	 */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The shown TextView whose text starts with the prefix, or null. */
	public static TextView text(View root, String prefix) {
		for (TextView t : all(root, TextView.class)) {
			if (t.getText().toString().startsWith(prefix) && t.isShown()) {
				return t;
			}
		}
		return null;
	}
}
