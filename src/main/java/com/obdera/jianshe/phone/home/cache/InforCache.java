/*
 * Caches the home countdown and top lines in one SQLite table, with one row per top line. Each row
 * also carries the countdown fields of its major. saveTopLine writes rows for the signed-in user.
 * getCountdownInfo reads all rows of a given user and major back into one CountdownInfo with its
 * list.
 */
package com.obdera.jianshe.phone.home.cache;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.home.entity.CountdownInfo;
import com.obdera.jianshe.phone.home.entity.TopLine;

/**
 * 首页倒计时与头条的本地缓存，按用户、专业、类型和id保存
 */
public class InforCache {
	private static final String TABLE = "infor_cache";
	/**
	 * The order matters because getCountdownInfo reads cursor columns by index: 0 is id, 7 is row,
	 * and 8 to 10 are the countdown fields.
	 */
	private static final String[] COLUMNS = { "id", "filePath", "title", "imageUrl", "type", "className",
			"uptime", "row", "distanceTime", "examStatus", "examName" };

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// Runs on every access so the table exists before the first read or write.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid TEXT, majorId TEXT, id TEXT, filePath TEXT,"
				+ " title TEXT, imageUrl TEXT, type TEXT, className TEXT, uptime TEXT, row INTEGER,"
				+ " distanceTime TEXT, examStatus TEXT, examName TEXT, PRIMARY KEY (uid, majorId, type, id))");
		return db;
	}

	public static void saveTopLine(String majorId, TopLine t, String distanceTime, String examStatus,
			String examName) {
		ContentValues v = new ContentValues();
		v.put("uid", UserSession.getUserId());
		v.put("majorId", majorId);
		v.put("id", t.getId());
		v.put("filePath", t.getFilePath());
		v.put("title", t.getTitle());
		v.put("imageUrl", t.getImageUrl());
		v.put("type", t.getType());
		v.put("className", t.getClassName());
		v.put("uptime", t.getUptime());
		v.put("row", t.getRow());
		v.put("distanceTime", distanceTime);
		v.put("examStatus", examStatus);
		v.put("examName", examName);
		// The key (uid, majorId, type, id) makes a repeated save overwrite the earlier row,
		// including its countdown fields, instead of adding a duplicate.
		db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 没有缓存时返回null
	 */
	public static CountdownInfo getCountdownInfo(String userId, String majorId) {
		Cursor c = db().query(TABLE, COLUMNS, "uid = ? AND majorId = ?", new String[] { userId, majorId },
				null, null, "type, row, rowid");
		try {
			CountdownInfo info = null;
			List<TopLine> topLines = new ArrayList<TopLine>();
			while (c.moveToNext()) {
				// The countdown fields come from the first row only. Values on later rows are
				// ignored.
				if (info == null) {
					info = new CountdownInfo();
					info.setDistanceTime(c.getString(8));
					info.setExamStatus(c.getString(9));
					info.setExamName(c.getString(10));
				}
				TopLine t = new TopLine();
				t.setId(c.getString(0));
				t.setFilePath(c.getString(1));
				t.setTitle(c.getString(2));
				t.setImageUrl(c.getString(3));
				t.setType(c.getString(4));
				t.setClassName(c.getString(5));
				t.setUptime(c.getString(6));
				t.setRow(c.getInt(7));
				topLines.add(t);
			}
			// With no rows, info stays null and the method returns null, never an empty
			// CountdownInfo.
			if (info != null) {
				info.setTopLines(topLines);
			}
			return info;
		} finally {
			c.close();
		}
	}
}
