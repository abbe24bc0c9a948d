/*
 * Lazily builds one version-1 SQLiteOpenHelper with empty create and upgrade hooks and hands out
 * its writable database. reset closes the helper and drops it, so the next getInstance opens a
 * fresh connection.
 */
package com.obdera.frame.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用唯一的本地数据库；各模块用 CREATE TABLE IF NOT EXISTS 建自己的表
 */
public class DatabaseManager {
	public static final String DB_NAME = "jianshe.db";
	private static SQLiteOpenHelper helper;

	public static synchronized SQLiteDatabase getInstance() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(BaseApplication.getInstance(), DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Repeat calls return the database the helper already has open, so all callers share one
		// connection until reset.
		return helper.getWritableDatabase();
	}

	/**
	 * 应用启动时调用，丢弃上一个进程实例留下的连接
	 */
	public static synchronized void reset() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
}
