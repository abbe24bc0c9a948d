/*
 * Stores each user's home recommendation categories in one SQLite table keyed by user and category
 * id. The selected flag is kept as 1 or 0 and read back as true only for 1. Reads return the rows
 * in rowid order.
 */
package com.obdera.jianshe.phone.home.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.course.entity.CourseRecommend;

/**
 * 每个用户的首页推荐分类（栏目）
 */
public class HomeRecommendStore {
	private static final String TABLE = "home_recommend";

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// Runs on every access so the table exists before the first query or insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (uid TEXT, id TEXT, name TEXT, selected INTEGER, PRIMARY KEY (uid, id))");
		return db;
	}

	public static List<CourseRecommend> getRecommends(String userId) {
		List<CourseRecommend> list = new ArrayList<CourseRecommend>();
		Cursor c = db().query(TABLE, new String[] { "id", "name", "selected" }, "uid = ?",
				new String[] { userId }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				CourseRecommend r = new CourseRecommend();
				r.setId(c.getString(0));
				r.setName(c.getString(1));
				r.setSelected(c.getInt(2) == 1);
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static void insertRecommend(String userId, CourseRecommend recommend) {
		ContentValues values = new ContentValues();
		values.put("uid", userId);
		values.put("id", recommend.getId());
		values.put("name", recommend.getName());
		values.put("selected", recommend.isSelected() ? 1 : 0);
		// Saving the same id for the same user replaces the row. SQLite REPLACE deletes and
		// reinserts it, so its rowid changes and it moves to the end of getRecommends.
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
