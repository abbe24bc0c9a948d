/*
 * Keeps one study record per user, ware and video in the shared database, storing the whole record
 * as JSON together with an uploaded flag. The player saves records as not uploaded.
 * getUploadRecords collects the pending ones, and markUploaded flags them afterwards. Every query
 * returns records sorted by updateTime in descending order.
 */
package com.obdera.jianshe.phone.course.data;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.course.entity.StudyRecord;

/**
 * 本地听课记录；uploaded为0的记录待上传
 */
public class StudyRecordDao {
	private static final String TABLE = "study_record";

	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid TEXT, courseId TEXT, cwareId TEXT,"
				+ " videoId TEXT, updateTime TEXT, uploaded INTEGER, data TEXT,"
				+ " PRIMARY KEY (uid, cwareId, videoId))");
		return db;
	}

	private static ArrayList<StudyRecord> query(String selection, String... args) {
		ArrayList<StudyRecord> list = new ArrayList<StudyRecord>();
		// Sorting compares the updateTime text, which the player fills with DateUtil.format of the
		// current time.
		Cursor c = db().query(TABLE, new String[] { "data" }, selection, args, null, null, "updateTime DESC");
		try {
			while (c.moveToNext()) {
				list.add(new Gson().fromJson(c.getString(0), StudyRecord.class));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 用户在课程下的记录，最新的在前
	 */
	public static ArrayList<StudyRecord> getRecords(String uid, String courseId) {
		return query("uid = ? AND courseId = ?", uid, courseId);
	}

	/**
	 * 待上传的记录；参数为null时不按它筛选
	 */
	public static List<StudyRecord> getUploadRecords(String courseId, String uid) {
		// If either argument is null, pending records of all users and courses are returned.
		if (courseId == null || uid == null) {
			return query("uploaded = 0");
		}
		return query("uploaded = 0 AND uid = ? AND courseId = ?", uid, courseId);
	}

	/**
	 * 某视频的记录，没有时为null
	 */
	public static StudyRecord getRecord(String uid, String cwareId, String videoId) {
		List<StudyRecord> list = query("uid = ? AND cwareId = ? AND videoId = ?", uid, cwareId, videoId);
		return list.isEmpty() ? null : list.get(0);
	}

	public static void markUploaded() {
		ContentValues values = new ContentValues();
		values.put("uploaded", 1);
		// Flags every pending record, whatever its user or course.
		db().update(TABLE, values, "uploaded = 0", null);
	}

	public static String toHistory(List<StudyRecord> records) {
		// Serializes the list as a JSON array of whole records.
		return new Gson().toJson(records);
	}

	/**
	 * 保存记录，同一视频的旧记录被替换
	 */
	public static void save(StudyRecord record, boolean uploaded) {
		ContentValues values = new ContentValues();
		values.put("uid", record.uid);
		values.put("courseId", record.courseId);
		values.put("cwareId", record.cwareId);
		values.put("videoId", record.videoId);
		values.put("updateTime", record.updateTime);
		values.put("uploaded", uploaded ? 1 : 0);
		values.put("data", new Gson().toJson(record));
		// A later save for the same video replaces the row, and the uploaded flag is set from the
		// given value.
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
