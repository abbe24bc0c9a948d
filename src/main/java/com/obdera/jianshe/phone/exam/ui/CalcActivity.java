/*
 * Calculator screen built in code, with a display and a four-column grid of keys taken from KEYS.
 * Operations apply left to right with no precedence, using a running total, the pending operator
 * and a flag for whether the next digit starts a new number.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算器：四则运算，按顺序计算
 */
public class CalcActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Seventeen keys in four columns leave C alone on the last row. The operator symbols here must
	 * match the chars that onClick compares against.
	 */
	private static final String KEYS = "789÷456×123−0.=+C";
	private TextView display;
	private BigDecimal total = BigDecimal.ZERO;
	private char op;
	private boolean fresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("计算器");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		display = new TextView(this);
		display.setId(android.R.id.text1);
		display.setTextSize(32);
		display.setGravity(Gravity.END);
		display.setText("0");
		root.addView(display);
		GridLayout keys = new GridLayout(this);
		keys.setColumnCount(4);
		for (char c : KEYS.toCharArray()) {
			Button key = new Button(this);
			key.setText(String.valueOf(c));
			key.setOnClickListener(this);
			keys.addView(key);
		}
		root.addView(keys);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		char key = ((Button) v).getText().charAt(0);
		String text = display.getText().toString();
		if (Character.isDigit(key) || key == '.') {
			// A dot on a fresh entry shows "0.", and a second dot in the same number is ignored.
			display.setText(fresh ? (key == '.' ? "0." : String.valueOf(key)) : key == '.' && text.contains(".") ? text : text + key);
			fresh = false;
		} else if (key == 'C') {
			total = BigDecimal.ZERO;
			op = 0;
			fresh = true;
			display.setText("0");
		} else {
			// After an error the display text is not a number, so it counts as 0.
			BigDecimal x = "错误".equals(text) ? BigDecimal.ZERO : new BigDecimal(text);
			try {
				// With no pending operator, the entered number becomes the total. Example: 1 + 2 ×
				// 3 = gives 9, not 7. Division keeps 10 decimal places, so 1 ÷ 3 shows
				// 0.3333333333.
				total = op == '+' ? total.add(x) : op == '−' ? total.subtract(x) : op == '×' ? total.multiply(x)
						: op == '÷' ? total.divide(x, 10, RoundingMode.HALF_UP) : x;
				display.setText(total.stripTrailingZeros().toPlainString());
			} catch (ArithmeticException e) {
				total = BigDecimal.ZERO;
				display.setText("错误");
			}
			// The = key clears the pending operator, and any other operator key becomes the next
			// one.
			op = key == '=' ? 0 : key;
			fresh = true;
		}
	}
}
