/*
 * Draws 27 labels, A to Z and then '#', evenly down its height and maps touches to them. While a
 * finger is down, each change of label highlights the new one, tells the listener and shows it in
 * the optional text view. Lifting or cancelling clears the highlight and hides that view.
 */
package com.obdera.jianshe.phone.shopping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母索引条，按下的字母显示在提示框中
 */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView dialog;
	/**
	 * Index of the highlighted label, or -1 when none is touched.
	 */
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView dialog) {
		this.dialog = dialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == chosen ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
			// Each label gets height/27 of space, with its baseline a quarter of a slot above the
			// slot's bottom. At a height of 540, a slot is 20, so 'A' sits at y 15.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 1) - h / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Position scales to an index: y 100 on a height of 540 gives (int)(100/540*27)=5, which
		// is 'F'. Indexes outside 0..26, from dragging past the ends, are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (dialog != null) {
				dialog.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < LETTERS.length()) {
			chosen = index;
			String letter = LETTERS.substring(index, index + 1);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
			if (dialog != null) {
				dialog.setText(letter);
				dialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true claims the whole gesture, so move and up events keep arriving here.
		return true;
	}
}
