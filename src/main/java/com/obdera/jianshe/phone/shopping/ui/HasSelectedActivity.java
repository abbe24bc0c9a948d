package com.obdera.jianshe.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.billing.BillingService;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.model.CourseItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选课程：列出勾选的课程和合计，支付交给支付服务
 */
public class HasSelectedActivity extends BaseTitleActivity implements View.OnClickListener {
	private ShoppingDataProvider provider;
	private StringBuilder order;
	private BigDecimal total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_has_selected);
		setBody(R.layout.activity_has_selected);
		provider = new ShoppingDataProvider(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		showSelected();
	}

	private void showSelected() {
		List<String> rows = new ArrayList<String>();
		order = new StringBuilder();
		total = BigDecimal.ZERO;
		for (CourseItem c : provider.getSelectedCourses()) {
			rows.add(getString(R.string.shop_course_price, c.name, c.price));
			order.append(order.length() == 0 ? "" : ",").append(c.id);
			total = total.add(new BigDecimal(c.price));
		}
		((ListView) findViewById(R.id.selected_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		((TextView) findViewById(R.id.selected_total)).setText(getString(R.string.shop_total, total.toPlainString()));
	}

	@Override
	public void onClick(View v) {
		boolean paid = BillingService.pay(order.toString(), total.toPlainString());
		if (paid) {
			provider.markSelectedBought();
			showSelected();
		}
		((TextView) findViewById(R.id.pay_state)).setText(paid ? R.string.shop_paid : R.string.shop_unpaid);
	}
}
