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
	final ExamActivity a;

	ExamDialogListener(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

class SubmitCancelListener extends ExamDialogListener {
	SubmitCancelListener(ExamActivity a) {
		super(a);
	}
}

class StopCancelListener extends ExamDialogListener {
	StopCancelListener(ExamActivity a) {
		super(a);
	}
}

class SubmitConfirmListener extends ExamDialogListener {
	final Activity host;

	SubmitConfirmListener(ExamActivity a, Activity host) {
		super(a);
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		a.progressDialog = ProgressDialog.show(host, null, "正在交卷…");
		a.submitPaper(host);
	}
}

class PauseExamListener extends ExamDialogListener {
	PauseExamListener(ExamActivity a) {
		super(a);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		a.saveProgress();
		a.finish();
	}
}

class FavoriteConfirmListener extends ExamDialogListener {
	FavoriteConfirmListener(ExamActivity a) {
		super(a);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		a.toggleFavorite();
	}
}

/**
 * 题库请求的应答：返回码"1"时done，否则提示failText（为null时只记日志）
 */
class ExamResponse implements Response.Listener<String>, Response.ErrorListener {
	final ExamActivity a;
	final String failText;

	ExamResponse(ExamActivity a, String failText) {
		this.a = a;
		this.failText = failText;
	}

	@Override
	public void onResponse(String response) {
		try {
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
		fail(String.valueOf(error));
	}

	void done() {
		Logger.info("ExamActivity", "ok");
	}

	void fail(String message) {
		if (failText == null) {
			Logger.info("ExamActivity", message);
		} else {
			ToastUtil.show(a, failText);
		}
	}
}

class SaveFavoriteListener extends ExamResponse {
	SaveFavoriteListener(ExamActivity a) {
		super(a, "收藏失败");
	}

	@Override
	void done() {
		a.onFavoriteAdded("0");
	}
}

class SaveFavoriteErrorListener extends ExamResponse {
	SaveFavoriteErrorListener(ExamActivity a) {
		super(a, "收藏失败");
	}
}

class DeleteFavoriteListener extends ExamResponse {
	DeleteFavoriteListener(ExamActivity a) {
		super(a, "取消收藏失败");
	}

	@Override
	void done() {
		a.onFavoriteRemoved();
	}
}

class DeleteFavoriteErrorListener extends ExamResponse {
	DeleteFavoriteErrorListener(ExamActivity a) {
		super(a, "取消收藏失败");
	}
}

class SaveErrorsListener extends ExamResponse {
	SaveErrorsListener(ExamActivity a) {
		super(a, null);
	}
}

class SaveErrorsErrorListener extends ExamResponse {
	SaveErrorsErrorListener(ExamActivity a) {
		super(a, null);
	}
}

/**
 * 试题下载完成后重新读取；失败则提示并关闭
 */
class PaperQuestionsListener implements Response.Listener<Boolean> {
	final ExamActivity a;

	PaperQuestionsListener(ExamActivity a) {
		this.a = a;
	}

	@Override
	public void onResponse(Boolean ok) {
		if (ok) {
			a.refreshQuestions();
		} else {
			a.taskHandler.sendEmptyMessage(ExamTaskHandler.FAILED);
		}
	}
}
