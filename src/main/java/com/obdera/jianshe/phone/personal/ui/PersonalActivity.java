/*
 * Lists the profile fields, shows each stored value and opens PersonalModifyActivity for the row
 * that was tapped. LABELS and FIELDS are parallel arrays indexed by row. Each FIELDS entry holds
 * the field type, the field index and the code used to read the stored value from ProfileStore.
 */
package com.obdera.jianshe.phone.personal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.jianshe.phone.app.ui.TitleActivity;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.personal.center.ProfileInfo;
import com.obdera.jianshe.phone.personal.store.ProfileStore;

/**
 * 个人资料：每行打开PersonalModifyActivity修改该项
 */
public class PersonalActivity extends TitleActivity {
	static final String[] LABELS = { "昵称", "签名", "真实姓名", "手机号", "邮箱", "修改密码" };
	/** 各行的字段类型、序号和资料代码；最后一行改密码（两项输入） */
	static final int[][] FIELDS = { { 48, 0, 14 }, { 80, 0, 16 }, { 17, 0, 13 }, { 17, 1, 15 }, { 17, 2, 12 },
			{ 0, 0, 17 } };
	LinearLayout list;

	public static void start(Context context) {
		// CLEAR_TOP brings back an existing instance and removes the activities above it instead
		// of stacking another copy.
		context.startActivity(new Intent(context, PersonalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < LABELS.length; i++) {
			final int index = i;
			View row = View.inflate(this, R.layout.personal_item, null);
			((TextView) row.findViewById(R.id.item_name)).setText(LABELS[i]);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(index);
				}
			});
			list.addView(row);
		}
		setPage("个人资料", list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stops before the last row, because the password row has no stored value to show.
		for (int i = 0; i < LABELS.length - 1; i++) {
			TextView value = (TextView) list.getChildAt(i).findViewById(R.id.iv_text);
			value.setVisibility(View.VISIBLE);
			// Refreshed on every resume so values saved on the edit screen appear on return; for
			// example, row 0 reads code 14.
			value.setText(ProfileStore.get(FIELDS[i][2]));
		}
	}

	private void open(int i) {
		ProfileInfo.UserInfo info = new ProfileInfo.UserInfo();
		info.fieldType = FIELDS[i][0];
		info.fieldIndex = FIELDS[i][1];
		info.value = ProfileStore.get(FIELDS[i][2]);
		// Only the last row, the password change, sends multi as true.
		startActivity(new Intent(this, PersonalModifyActivity.class).putExtra("userInfo", info)
				.putExtra("title", LABELS[i]).putExtra("multi", i == LABELS.length - 1));
	}
}
