/*
 * Base question-asking screen. onCreate builds a vertical form: the expected reply time, then the
 * subclass fields, then the content box and the image and submit buttons. On submit it builds a
 * Question, lets the subclass fill in the rest through fill, and starts SubmitService. The outcome
 * returns as a "com.obdera.faq.submit" broadcast, which the receiver handles only while the page
 * is resumed. Picked images are copied into the cache directory, and their paths travel with the
 * Question.
 */
package com.obdera.jianshe.phone.faq.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.faq.api.FaqHttpClient;
import com.obdera.jianshe.phone.faq.bean.Question;
import com.obdera.jianshe.phone.faq.task.AnswerTimeLoader;
import com.obdera.jianshe.phone.faq.task.SubmitService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 提问页：预计回复时间、问题内容、图片，由SubmitService提交，结果由广播"com.obdera.faq.submit"返回
 */
public abstract class FaqAskActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Protected so addFields in subclasses can append their views to the same column.
	 */
	protected LinearLayout root;
	private TextView timeView;
	private EditText contentEdit;
	private Button imageButton;
	private Button submitButton;
	/**
	 * The same list object is handed to the Question, so it holds every image picked on this page
	 * so far.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	/**
	 * Broadcast "type" codes: 257 success, which closes the page; 260 shows the server's "msg";
	 * 259 shows a network error; any other value, including a missing extra (0), shows a generic
	 * failure. Every outcome re-enables submit.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			submitButton.setEnabled(true);
			if (type == 257) {
				ToastUtil.show(context, "提交成功");
				finish();
			} else if (type == 260) {
				ToastUtil.show(context, intent.getStringExtra("msg"));
			} else {
				ToastUtil.show(context, type == 259 ? "网络异常，请检查网络" : "提交失败");
			}
		}
	};

	/** 答疑板ID，用于预计回复时间 */
	protected abstract String boardId();

	/** 在内容框之前加入本页的控件 */
	protected abstract void addFields();

	/** 补全问题与提交参数；返回false时不提交 */
	protected abstract boolean fill(Question q, Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = FaqPage.root(this, "提问");
		timeView = new TextView(this);
		root.addView(timeView);
		// Called after timeView is added and before the content box, so subclass fields sit
		// between the reply-time line and the content.
		addFields();
		contentEdit = new EditText(this);
		contentEdit.setHint("请输入问题内容");
		contentEdit.setMinLines(5);
		root.addView(contentEdit);
		imageButton = new Button(this);
		imageButton.setText("添加图片");
		imageButton.setOnClickListener(this);
		root.addView(imageButton);
		submitButton = new Button(this);
		submitButton.setText("提交");
		submitButton.setOnClickListener(this);
		root.addView(submitButton);
		// The reply time is fetched for boardId(); timeView stays empty until the callback
		// arrives.
		new AnswerTimeLoader(this, new AnswerTimeLoader.AnswerTimeCallback() {
			@Override
			public void onAnswerTime(Map<String, String> answerMap) {
				timeView.setText("预计" + answerMap.get("reCallTime") + "小时内回复");
			}
		}).loadAnswerTime(boardId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.obdera.faq.submit");
		// From API 33, a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
		// limits it to broadcasts sent within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		// While paused the receiver is unregistered, so a result broadcast sent during that time
		// is not received here.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Opens the system content picker for images with request code 1. onActivityResult does
		// not check the code.
		if (v == imageButton) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			return;
		}
		// Content is trimmed, so input made only of whitespace is rejected like an empty box.
		String content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.show(this, "请输入问题内容");
			return;
		}
		Question q = new Question();
		q.setContent(content);
		q.setImagePaths(images);
		// The local id is the current time in milliseconds. The database later uses it, together
		// with userId and kind, to find this question's row.
		q.setLocalId(String.valueOf(System.currentTimeMillis()));
		Intent intent = new Intent(this, SubmitService.class);
		// fill may show its own message and return false; in that case nothing is sent and the
		// button stays enabled.
		if (fill(q, intent)) {
			intent.putExtra("question", q);
			// Disabled until the result broadcast arrives, so repeated taps do not start several
			// submissions.
			submitButton.setEnabled(false);
			startService(intent);
		}
	}

	/**
	 * 选中的图片复制到缓存目录，提交时上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Names follow the current count, so the third image becomes faq_image2.jpg. Each file
			// is written under the app cache directory.
			File file = new File(getCacheDir(), "faq_image" + images.size() + ".jpg");
			try {
				// copy closes the content stream; the FileOutputStream is passed in directly.
				FaqHttpClient.copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
				// The path is recorded only after the copy succeeds, so a failed read leaves the
				// list and the button label unchanged.
				images.add(file.getPath());
				imageButton.setText("添加图片(" + images.size() + ")");
			} catch (IOException e) {
				ToastUtil.show(this, "图片读取失败");
			}
		}
	}
}
