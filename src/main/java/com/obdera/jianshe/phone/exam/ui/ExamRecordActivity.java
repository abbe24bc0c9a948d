/*
 * Lists the current user's stored submit records as plain text rows in a ListView built in code,
 * one row per record, with a single placeholder row when there are none.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.newexam.data.entities.ExamRecord;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 做题记录：每次交卷的时间与题数、对错
 */
public class ExamRecordActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("做题记录");
		ArrayList<String> rows = new ArrayList<String>();
		for (ExamRecord r : ExamService.getRecords(UserSession.getUserId())) {
			// %tF %<tR prints the submit time's date and then its hours and minutes, the %<
			// reusing the same argument; the total, done, right and wrong counts follow.
			rows.add(String.format(Locale.CHINA, "%tF %<tR  共%d题 做%d题 对%d题 错%d题", r.getSubmitTime(),
					r.getQuestionTotal(), r.getDoneCount(), r.getRightCount(), r.getWrongCount()));
		}
		if (rows.isEmpty()) {
			rows.add("暂无做题记录");
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}
}
