/*
 * Stores courseware lists per user and course in the shared database. Each item keeps its full
 * JSON, plus separate columns used for lookups, progress and chapter grouping. save replaces one
 * user's wares for one course, and getCwares reads them back and rebuilds chapter groups from
 * consecutive rows. Free wares use an empty uid, so getFreeCwares is the same read with that uid.
 */
package com.obdera.jianshe.phone.course.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.course.entity.CourseGroup;
import com.obdera.jianshe.phone.course.entity.CourseWare;

/**
 * 本地课件：购买用户的课件按uid保存，免费课件的uid为空
 */
public class CourseWareRepository {
	private static final String TABLE = "cware";

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// The table has no key, so the same cwareId can appear under several users or courses.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid TEXT, courseId TEXT, subjectId TEXT,"
				+ " groupName TEXT, cwareId TEXT, progress REAL, data TEXT)");
		return db;
	}

	private static List<CourseWare> query(String selection, String... args) {
		List<CourseWare> list = new ArrayList<CourseWare>();
		Cursor c = db().query(TABLE, new String[] { "groupName", "progress", "data" }, selection, args, null,
				null, "rowid");
		try {
			while (c.moveToNext()) {
				// progress and groupName come from their columns, not from the JSON. progress may
				// have been changed by updateProgress, and groupName is transient, so Gson never
				// writes it into the stored JSON.
				CourseWare cw = new Gson().fromJson(c.getString(2), CourseWare.class);
				cw.progress = c.getDouble(1);
				cw.groupName = c.getString(0);
				list.add(cw);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 购买用户的课件，按章分组
	 */
	public static List<CourseGroup> getCwares(String courseId, String uid) {
		List<CourseGroup> groups = new ArrayList<CourseGroup>();
		for (CourseWare cw : query("courseId = ? AND uid = ?", courseId, uid)) {
			// Each ware is compared only with the last group, so rowid order must keep a chapter's
			// wares together. Rows in chapters a, a, b, a would give three groups.
			CourseGroup last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			if (last == null || !last.name.equals(cw.groupName)) {
				last = new CourseGroup();
				last.name = cw.groupName;
				groups.add(last);
			}
			last.getCwares().add(cw);
		}
		return groups;
	}

	public static List<CourseGroup> getFreeCwares(String courseId) {
		return getCwares(courseId, "");
	}

	/**
	 * 科目下的全部课件
	 */
	public static List<CourseWare> getCourseWares(String subjectId, String uid) {
		return query("subjectId = ? AND uid = ?", subjectId, uid);
	}

	/**
	 * 一个课件（任一用户保存的），没有时为null
	 */
	public static CourseWare getCware(String cwareId) {
		// Matches rows of any user, so the first stored copy is returned.
		List<CourseWare> list = query("cwareId = ?", cwareId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 本地的全部课件，每个课件一条
	 */
	public static List<CourseWare> getAll() {
		// Keeps the earliest row of each cwareId, so a ware stored under several users or courses
		// appears once.
		return query("rowid IN (SELECT MIN(rowid) FROM " + TABLE + " GROUP BY cwareId)");
	}

	public static void updateProgress(String progress, String cwareId) {
		ContentValues values = new ContentValues();
		// progress arrives as text and is parsed here; a non-numeric value throws
		// NumberFormatException. The update changes every stored copy of the ware.
		values.put("progress", Double.parseDouble(progress));
		db().update(TABLE, values, "cwareId = ?", new String[] { cwareId });
	}

	/**
	 * 用服务器返回的课件替换该用户（免费课件uid为空）在该课程下的课件
	 */
	public static void save(String uid, String courseId, List<CourseGroup> groups) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so a failure leaves the previous
			// list in place.
			db.delete(TABLE, "uid = ? AND courseId = ?", new String[] { uid, courseId });
			for (CourseGroup g : groups) {
				for (CourseWare cw : g.getCwares()) {
					ContentValues values = new ContentValues();
					values.put("uid", uid);
					values.put("courseId", courseId);
					values.put("subjectId", cw.subjectId);
					values.put("groupName", g.name);
					values.put("cwareId", cw.cwareId);
					// A null progress is stored as 0.
					values.put("progress", cw.progress == null ? 0 : cw.progress);
					values.put("data", new Gson().toJson(cw));
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
