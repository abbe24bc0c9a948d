/*
 * Service whose onBind returns null, so it can be started but not bound.
 */
package com.obdera.download.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 课程下载服务；退出登录时停止
 */
public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
