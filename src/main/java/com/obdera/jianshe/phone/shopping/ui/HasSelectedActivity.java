/*
 * Lists each selected course as a formatted name-and-price row and shows the sum of their prices
 * below the list. The selection is read from the local tables once, in onCreate.
 */
package com.obdera.jianshe.phone.shopping.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.model.CourseItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选课程：列出勾选的课程和合计
 */
public class HasSelectedActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_has_selected);
		setBody(R.layout.activity_has_selected);
		List<String> rows = new ArrayList<String>();
		BigDecimal total = BigDecimal.ZERO;
		for (CourseItem c : new ShoppingDataProvider(this).getSelectedCourses()) {
			rows.add(getString(R.string.shop_course_price, c.name, c.price));
			// BigDecimal keeps decimal prices exact, so 0.1 and 0.2 sum to exactly 0.3. A price
			// text that isn't a number throws NumberFormatException and stops onCreate.
			total = total.add(new BigDecimal(c.price));
		}
		((ListView) findViewById(R.id.selected_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		((TextView) findViewById(R.id.selected_total)).setText(getString(R.string.shop_total, total.toPlainString()));
	}
}
