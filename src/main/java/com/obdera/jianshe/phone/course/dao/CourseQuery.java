/*
 * Reads and writes course data in the shared local SQLite database: majors with their recommended
 * courses, each user's subjects, and a key–value cache of raw server replies. Each table has a
 * helper that runs CREATE TABLE IF NOT EXISTS before returning the database, and every read or
 * write goes through that helper first. Majors are seeded from a bundled asset the first time the
 * table reads empty. Subject and course lists can also be parsed straight from a cached JSON reply
 * stored under "Subject" plus the user id.
 */
package com.obdera.jianshe.phone.course.dao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.jianshe.phone.course.entity.CourseEntry;
import com.obdera.jianshe.phone.course.entity.CourseRecommend;
import com.obdera.jianshe.phone.course.entity.Major;
import com.obdera.jianshe.phone.home.db.HomeRecommendStore;

/**
 * 本地库的课程查询：专业、首页栏目
 */
public class CourseQuery {
	private static final String MAJOR = "major";
	private static final String SUBJECT = "subject";

	/**
	 * Runs on every call, so the major table exists before any query. The recommends column holds
	 * the JSON array text of a major's recommended courses.
	 */
	private static SQLiteDatabase majorDb() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MAJOR
				+ " (id TEXT PRIMARY KEY, name TEXT, recommends TEXT)");
		return db;
	}

	/**
	 * 专业列表；本地库为空时先载入应用自带的assets/majors.json
	 */
	public static ArrayList<Major> getMajorList(String userId) {
		ArrayList<Major> majors = readMajors();
		// An empty result triggers seeding from the bundled assets file. The table is then read
		// again, so the returned list always comes from the database in one form.
		if (majors.isEmpty()) {
			// Any failure here, such as a missing asset or malformed JSON, is only logged and
			// never thrown, so the caller gets whatever the table holds, possibly an empty list.
			try {
				InputStream in = BaseApplication.getInstance().getAssets().open("majors.json");
				byte[] data = new byte[in.available()];
				in.read(data);
				in.close();
				saveMajors(new JSONArray(new String(data, "UTF-8")));
			} catch (Exception e) {
				Logger.error("CourseQuery", "majors.json: " + e);
			}
			majors = readMajors();
		}
		return majors;
	}

	private static ArrayList<Major> readMajors() {
		ArrayList<Major> majors = new ArrayList<Major>();
		Cursor c = majorDb().query(MAJOR, new String[] { "id", "name", "recommends" }, null, null,
				null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Major major = new Major();
				major.setId(c.getString(0));
				major.setName(c.getString(1));
				// The stored recommends text is parsed for each row. Only id and name are read, so
				// selected stays false on these entries.
				JSONArray recommends = new JSONArray(c.getString(2));
				for (int i = 0; i < recommends.length(); i++) {
					JSONObject o = recommends.getJSONObject(i);
					CourseRecommend r = new CourseRecommend();
					r.setId(o.optString("id"));
					r.setName(o.optString("name"));
					major.getRecommends().add(r);
				}
				majors.add(major);
			}
		} catch (Exception e) {
			Logger.error("CourseQuery", "major: " + e);
		} finally {
			c.close();
		}
		return majors;
	}

	/**
	 * 保存专业列表，元素形如 {"id":"1","name":"…","recommends":[{"id":"11","name":"…"}]}
	 */
	public static void saveMajors(JSONArray majors) throws org.json.JSONException {
		SQLiteDatabase db = majorDb();
		db.beginTransaction();
		try {
			// All rows go in one transaction. If any element lacks id or name, getString throws,
			// setTransactionSuccessful is skipped, and nothing from this call is kept.
			for (int i = 0; i < majors.length(); i++) {
				JSONObject o = majors.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("id", o.getString("id"));
				values.put("name", o.getString("name"));
				JSONArray recommends = o.optJSONArray("recommends");
				// A missing recommends array is stored as "[]", so readMajors can always parse the
				// column.
				values.put("recommends", recommends == null ? "[]" : recommends.toString());
				// A major whose id already exists is replaced whole, not merged.
				db.insertWithOnConflict(MAJOR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 首页栏目：用户选中的推荐分类，type即分类id
	 */
	public static List<CourseEntry> getColumns(String userId) {
		// Columns come from the user's stored recommendations, not from the major table. Only the
		// selected ones are kept, and the recommendation id is used as both the id and the type.
		List<CourseEntry> columns = new ArrayList<CourseEntry>();
		for (CourseRecommend r : HomeRecommendStore.getRecommends(userId)) {
			if (r.isSelected()) {
				CourseEntry entry = new CourseEntry();
				entry.setId(r.getId());
				entry.setName(r.getName());
				entry.setType(r.getId());
				columns.add(entry);
			}
		}
		return columns;
	}

	private static SQLiteDatabase subjectDb() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// The key (uid, id) lets the same subject id exist for different users.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SUBJECT
				+ " (uid TEXT, id TEXT, name TEXT, type TEXT, PRIMARY KEY (uid, id))");
		return db;
	}

	/**
	 * 用户已开通的科目
	 */
	public static List<CourseEntry> getSubjects(String userId) {
		List<CourseEntry> subjects = new ArrayList<CourseEntry>();
		Cursor c = subjectDb().query(SUBJECT, new String[] { "id", "name", "type" }, "uid = ?",
				new String[] { userId }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				CourseEntry entry = new CourseEntry();
				entry.setId(c.getString(0));
				entry.setName(c.getString(1));
				entry.setType(c.getString(2));
				subjects.add(entry);
			}
		} finally {
			c.close();
		}
		return subjects;
	}

	/**
	 * 用服务器返回的科目替换用户的科目
	 */
	public static void saveSubjects(String userId, List<CourseEntry> subjects) {
		SQLiteDatabase db = subjectDb();
		db.beginTransaction();
		try {
			// Deleting first makes this a full replace: subjects the server no longer returns
			// disappear, and an empty list clears the user's subjects. The delete and the inserts
			// commit together.
			db.delete(SUBJECT, "uid = ?", new String[] { userId });
			for (CourseEntry entry : subjects) {
				ContentValues values = new ContentValues();
				values.put("uid", userId);
				values.put("id", entry.getId());
				values.put("name", entry.getName());
				values.put("type", entry.getType());
				// REPLACE means that when the list holds the same id twice, the last entry wins.
				db.insertWithOnConflict(SUBJECT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static SQLiteDatabase cacheDb() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// One row per key, so saving again overwrites the earlier value.
		db.execSQL("CREATE TABLE IF NOT EXISTS course_cache (key TEXT PRIMARY KEY, value TEXT)");
		return db;
	}

	/**
	 * 缓存的服务器回复，没有时为null
	 */
	public static String getCache(String key) {
		Cursor c = cacheDb().query("course_cache", new String[] { "value" }, "key = ?", new String[] { key },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void saveCache(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		cacheDb().insertWithOnConflict("course_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 上次服务器返回的科目
	 */
	public static List<CourseEntry> getCachedSubjects(String userId) {
		// This and getCourses read the same cached reply, stored under "Subject" plus the user id.
		// Both return an empty list until saveCache has stored that reply.
		return parseSubjects(getCache("Subject" + userId), null);
	}

	/**
	 * 科目下的课程，type为"1"表示已购买
	 */
	public static List<CourseEntry> getCourses(String userId, String subjectId) {
		return parseSubjects(getCache("Subject" + userId), subjectId);
	}

	/**
	 * 解析科目回复 {"subjects":[{"id","name","courses":[{"id","name","isBuy"}]}]}；subjectId不为null时取该科目的课程
	 */
	public static List<CourseEntry> parseSubjects(String json, String subjectId) {
		List<CourseEntry> list = new ArrayList<CourseEntry>();
		try {
			// A null reply yields an empty list without logging. A reply that lacks "subjects"
			// throws and is logged.
			JSONArray subjects = json == null ? new JSONArray() : new JSONObject(json).getJSONArray("subjects");
			for (int i = 0; i < subjects.length(); i++) {
				JSONObject s = subjects.getJSONObject(i);
				// With no subjectId, every subject becomes an entry with a null type. With a
				// subjectId, only the matching subject's courses are listed, and each course's
				// isBuy becomes its type; isBuy "1" gives type "1".
				if (subjectId == null) {
					list.add(entry(s, null));
				} else if (subjectId.equals(s.getString("id"))) {
					JSONArray courses = s.getJSONArray("courses");
					for (int j = 0; j < courses.length(); j++) {
						list.add(entry(courses.getJSONObject(j), courses.getJSONObject(j).optString("isBuy")));
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("CourseQuery", "subjects: " + e);
		}
		return list;
	}

	/**
	 * Throws when id or name is missing, which ends the whole parse in parseSubjects.
	 */
	private static CourseEntry entry(JSONObject o, String type) throws JSONException {
		CourseEntry entry = new CourseEntry();
		entry.setId(o.getString("id"));
		entry.setName(o.getString("name"));
		entry.setType(type);
		return entry;
	}
}
