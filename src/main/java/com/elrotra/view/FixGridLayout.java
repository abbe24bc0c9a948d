/*
 * Lays out children in a grid of fixed-size cells, filled row by row. The cell size comes from the
 * setters, and a width set through setWidth takes precedence over the measured width.
 */
package com.elrotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** 固定大小格子的布局：子view按格排列，一行排满换行 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth, mCellHeight, width, columns = 1;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
	}

	public void setWidth(int w) {
		width = w;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = width > 0 ? width : MeasureSpec.getSize(widthSpec);
		// Cells per row, at least 1 even for a zero cell width; e.g. 500 px wide with 160 px cells
		// gives 3 columns.
		columns = Math.max(1, w / Math.max(1, mCellWidth));
		int cw = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
		// Rows round up: 7 children in 3 columns need 3 rows, so the height is 3 times the cell
		// height.
		int rows = (getChildCount() + columns - 1) / columns;
		setMeasuredDimension(resolveSize(w, widthSpec), rows * mCellHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Row-major placement: with 3 columns, child 4 lands in column 1 of row 1, at
			// (cellWidth, cellHeight).
			int x = i % columns * mCellWidth, y = i / columns * mCellHeight;
			getChildAt(i).layout(x, y, x + mCellWidth, y + mCellHeight);
		}
	}
}
