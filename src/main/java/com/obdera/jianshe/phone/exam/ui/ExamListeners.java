/*
 * Dialog button listeners and server-response listeners that ExamActivity hands out for
 * submitting, pausing and marking favorites. The dialog listeners share a base that only dismisses
 * the dialog, while the confirm variants call back into ExamActivity fields and methods instead.
 * The response listeners share ExamResponse, which treats a JSON body with code "1" as success.
 * Everything else goes to fail, including parse failures and Volley errors, so subclasses only
 * override done.
 */
package com.obdera.jianshe.phone.exam.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ExamActivity的对话框按钮与请求应答（包内类）
 */

/**
 * 对话框按钮：默认关闭对话框
 */
class ExamDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Activity whose state and methods the confirm subclasses act on; the base onClick never
	 * touches it.
	 */
	final ExamActivity activity;

	ExamDialogListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

class SubmitCancelListener extends ExamDialogListener {
	SubmitCancelListener(ExamActivity activity) {
		super(activity);
	}
}

class StopCancelListener extends ExamDialogListener {
	StopCancelListener(ExamActivity activity) {
		super(activity);
	}
}

class SubmitConfirmListener extends ExamDialogListener {
	final Activity host;

	SubmitConfirmListener(ExamActivity activity, Activity host) {
		super(activity);
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is kept on the activity so the result handler can dismiss it once the submit
		// thread reports back; it is shown on host, which may be a different activity than
		// ExamActivity.
		activity.progressDialog = ProgressDialog.show(host, null, "正在交卷…");
		activity.submitPaper(host);
	}
}

class PauseExamListener extends ExamDialogListener {
	PauseExamListener(ExamActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Saving comes before finish so the current answers are stored on leaving.
		activity.saveProgress();
		activity.finish();
	}
}

class FavoriteConfirmListener extends ExamDialogListener {
	FavoriteConfirmListener(ExamActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.toggleFavorite();
	}
}

/**
 * 题库请求的应答：返回码"1"时done，否则提示failText（为null时只记日志）
 */
class ExamResponse implements Response.Listener<String>, Response.ErrorListener {
	final ExamActivity activity;
	final String failText;

	ExamResponse(ExamActivity activity, String failText) {
		this.activity = activity;
		this.failText = failText;
	}

	@Override
	public void onResponse(String response) {
		try {
			// optString returns an empty string when code is missing, so a body without code goes
			// to fail with the raw response text.
			if ("1".equals(new JSONObject(response).optString("code"))) {
				done();
				return;
			}
		} catch (JSONException e) {
			Logger.info("ExamActivity", e.toString());
		}
		fail(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// String.valueOf also copes with a null error, passing "null" on as the message.
		fail(String.valueOf(error));
	}

	void done() {
		Logger.info("ExamActivity", "ok");
	}

	void fail(String message) {
		// A null failText keeps the failure silent to the user; the SaveErrors listeners use this.
		if (failText == null) {
			Logger.info("ExamActivity", message);
		} else {
			ToastUtil.show(activity, failText);
		}
	}
}

class SaveFavoriteListener extends ExamResponse {
	SaveFavoriteListener(ExamActivity activity) {
		super(activity, "收藏失败");
	}

	@Override
	void done() {
		// Only the success path updates favorite state; failures leave the button as it was and
		// show the toast.
		activity.onFavoriteAdded("0");
	}
}

class SaveFavoriteErrorListener extends ExamResponse {
	SaveFavoriteErrorListener(ExamActivity activity) {
		super(activity, "收藏失败");
	}
}

class DeleteFavoriteListener extends ExamResponse {
	DeleteFavoriteListener(ExamActivity activity) {
		super(activity, "取消收藏失败");
	}

	@Override
	void done() {
		activity.onFavoriteRemoved();
	}
}

class DeleteFavoriteErrorListener extends ExamResponse {
	DeleteFavoriteErrorListener(ExamActivity activity) {
		super(activity, "取消收藏失败");
	}
}

class SaveErrorsListener extends ExamResponse {
	SaveErrorsListener(ExamActivity activity) {
		super(activity, null);
	}
}

class SaveErrorsErrorListener extends ExamResponse {
	SaveErrorsErrorListener(ExamActivity activity) {
		super(activity, null);
	}
}

/**
 * 试题下载完成后重新读取；失败则提示并关闭
 */
class PaperQuestionsListener implements Response.Listener<Boolean> {
	final ExamActivity activity;

	PaperQuestionsListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Boolean ok) {
		if (ok) {
			activity.refreshQuestions();
		} else {
			// A failed download goes through the task handler's FAILED branch, which hides
			// loading, shows a toast and closes the activity.
			activity.taskHandler.sendEmptyMessage(ExamTaskHandler.FAILED);
		}
	}
}
