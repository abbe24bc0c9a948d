/*
 * Builds a title-less dialog with a line of share text above a four-column grid of platforms. show
 * and share pass a fixed recommendation line, shareScore builds one from a title and a score, and
 * all three go through board. Tapping a platform closes the dialog and toasts that platform's
 * name.
 */
package com.obdera.jianshe.phone.personal.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;
import com.obdera.jianshe.phone.personal.adapter.ShareAdapter;

/**
 * 分享面板：微信、QQ等平台的宫格；分享SDK无法接入，选中平台只提示已分享（替身）
 */
public class ShareBoardView {
	public static void show(Context context) {
		share(context);
	}

	public static void share(Context context) {
		board(context, "推荐" + context.getString(R.string.app_name) + "，随时随地学习");
	}

	public static void shareScore(Context context, String title, String score) {
		board(context, "我在「" + title + "」中得了" + score + "分");
	}

	/**
	 * A new dialog is built on every call and nothing else holds it, so each call opens its own.
	 * context must be one that can show a dialog window.
	 */
	private static void board(final Context context, String content) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(content);
		text.setPadding(20, 20, 20, 20);
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setAdapter(new ShareAdapter(context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Reads the platform name from the tapped row, so every row view the adapter
				// returns must contain a TextView with this id; otherwise reading its text fails
				// on null.
				TextView name = (TextView) view.findViewById(R.id.tv_share_name);
				ToastUtil.show(context, "已分享到" + name.getText());
			}
		});
		root.addView(text);
		root.addView(grid);
		dialog.setContentView(root);
		dialog.show();
	}
}
