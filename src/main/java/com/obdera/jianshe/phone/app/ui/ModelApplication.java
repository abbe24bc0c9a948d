/*
 * Application subclass that publishes the application context statically for UserSession and other
 * static code. It sets up the image loader with its default configuration and owns the statistics
 * thread and a reference to the exam activity.
 */
package com.obdera.jianshe.phone.app.ui;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AnalysisThread;

/**
 * 应用入口
 */
public class ModelApplication extends BaseApplication {
	public static Context appContext;
	private AnalysisThread analysisThread = new AnalysisThread();
	private Activity examActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public AnalysisThread getAnalysisThread() {
		return analysisThread;
	}

	/**
	 * 退出登录：停止统计上传
	 */
	public void onLogout() {
		// Only stops statistics upload; no session values are cleared here.
		analysisThread.stop();
	}

	public void setExamActivity(Activity activity) {
		examActivity = activity;
	}

	public Activity getExamActivity() {
		return examActivity;
	}
}
