/*
 * Runs one fetch-and-store of subjects and courses on an AsyncTask. The background step downloads
 * from params.getUrl() and saves through params.save, and the main-thread step reports the raw
 * JSON on success or null on failure. The callback is only read when the task finishes, so setting
 * it after execute still works; each execute starts a new task.
 */
package com.obdera.jianshe.phone.shopping.task;

import android.os.AsyncTask;

import com.obdera.jianshe.phone.shopping.net.ShoppingHttp;
import com.obdera.jianshe.phone.shopping.request.CourseRequestParams;

/**
 * 后台取科目和课程并存入本地，回调在主线程
 */
public class DataRequest {
	public interface Callback {
		void onSuccess(Object result);

		void onFailure(Object error);
	}

	private final CourseRequestParams params;
	private Callback callback;

	public DataRequest(CourseRequestParams params) {
		this.params = params;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void execute() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				String json = new ShoppingHttp().doGet(params.getUrl());
				// A failed download passes null to save, which returns false, so network and parse
				// failures both end in onFailure.
				return params.save(json) ? json : null;
			}

			@Override
			protected void onPostExecute(String json) {
				if (callback == null) {
					return;
				}
				if (json != null) {
					callback.onSuccess(json);
				} else {
					callback.onFailure(null);
				}
			}
		}.execute();
	}
}
