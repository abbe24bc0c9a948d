/*
 * Keeps the course-shopping data in four tables of the shared database: majors, subjects per
 * major, courses per subject, and the ids of courses the user has ticked. The save methods replace
 * stored rows from server JSON inside a transaction. The cursor methods and buildGroups read them
 * back, with each course row joined to the selection table so it carries both its bought flag and
 * its selected state. Selection lives in its own table, so a refresh of a major's courses leaves
 * it in place.
 */
package com.obdera.jianshe.phone.shopping.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaResult;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.shopping.model.CourseItem;
import com.obdera.jianshe.phone.shopping.model.SubjectGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课的本地数据：专业、科目、课程和已选课程
 */
public class ShoppingDataProvider implements SubjectGroupProvider {
	/**
	 * The column order is fixed because toCourses reads by index: id, name, price, is_buy, and
	 * finally 1 when a selection row exists or 0 when the left join finds none. Callers append a
	 * WHERE and an ORDER BY, which is why the text ends with a space.
	 */
	private static final String COURSES = "SELECT c.course_id, course_name, price, is_buy, s.course_id IS NOT NULL "
			+ "FROM shop_course c LEFT JOIN shop_selected s ON c.course_id = s.course_id ";
	private final SQLiteDatabase db;

	public ShoppingDataProvider(Context context) {
		// Tables are created on every construction with IF NOT EXISTS, so whichever screen first
		// builds a provider can rely on them. Only shop_selected has a primary key; for the other
		// tables, ids stay unique only through the delete-then-insert in the save methods.
		db = DatabaseManager.getInstance();
		db.execSQL("CREATE TABLE IF NOT EXISTS shop_major (major_id INTEGER, major_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS shop_subject (subject_id INTEGER, major_id INTEGER, subject_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS shop_course (course_id INTEGER, subject_id INTEGER, "
				+ "course_name TEXT, price TEXT, is_buy INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS shop_selected (course_id INTEGER PRIMARY KEY)");
	}

	/**
	 * 数据库由DatabaseManager共用，不在这里关闭
	 */
	public void close() {
	}

	public Cursor getMajorCursor() {
		// rowid is exposed as _id for cursor adapters, and ordering by it keeps the server's
		// order, since rows are inserted in list order.
		return db.rawQuery("SELECT rowid AS _id, major_id, major_name FROM shop_major ORDER BY rowid", null);
	}

	public void saveMajors(String json) {
		GsonMajorAreaResult result;
		try {
			// A parse failure, including a null json throwing on trim inside the try, or a result
			// without selectMajor returns without touching the stored majors.
			result = new Gson().fromJson(json.trim(), GsonMajorAreaResult.class);
		} catch (RuntimeException e) {
			return;
		}
		if (result == null || result.selectMajor == null) {
			return;
		}
		// The delete and the inserts run in one transaction, so readers see either the old list or
		// the whole new one. An exception before setTransactionSuccessful rolls back the delete.
		db.beginTransaction();
		try {
			db.delete("shop_major", null, null);
			for (GsonMajorAreaItem item : result.selectMajor) {
				ContentValues v = new ContentValues();
				v.put("major_id", item.courseEduID);
				v.put("major_name", item.courseEduName);
				db.insert("shop_major", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public String getMajorName(int majorId) {
		Cursor c = db.rawQuery("SELECT major_name FROM shop_major WHERE major_id = ?", args(majorId));
		try {
			// Returns the first matching name, or null when the id isn't stored.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public Cursor getSubjectCursor(int majorId) {
		return db.rawQuery("SELECT subject_id, subject_name FROM shop_subject WHERE major_id = ? ORDER BY rowid",
				args(majorId));
	}

	public Cursor getCourseCursor(int subjectId) {
		return db.rawQuery(COURSES + "WHERE subject_id = ? ORDER BY c.rowid", args(subjectId));
	}

	/**
	 * 保存某专业的科目和课程接口返回；返回码不是"1"或解析失败时返回false，原数据不变
	 */
	public boolean saveSubjectCourses(int majorId, String json) {
		try {
			JSONObject o = new JSONObject(json);
			// Any code other than "1" leaves stored data untouched. A missing code reads as an
			// empty string and fails the same way.
			if (!"1".equals(o.optString("code"))) {
				return false;
			}
			// subjects is read before the transaction opens, so a reply without the array fails
			// without deleting anything.
			JSONArray subjects = o.getJSONArray("subjects");
			db.beginTransaction();
			try {
				// Courses must be deleted first because they are found through this major's
				// subject rows, which the next line removes.
				db.delete("shop_course", "subject_id IN (SELECT subject_id FROM shop_subject WHERE major_id = ?)",
						args(majorId));
				db.delete("shop_subject", "major_id = ?", args(majorId));
				for (int i = 0; i < subjects.length(); i++) {
					JSONObject s = subjects.getJSONObject(i);
					ContentValues v = new ContentValues();
					v.put("subject_id", s.getInt("subjectID"));
					v.put("major_id", majorId);
					v.put("subject_name", s.getString("subjectName"));
					db.insert("shop_subject", null, v);
					JSONArray courses = s.getJSONArray("courses");
					for (int j = 0; j < courses.length(); j++) {
						JSONObject c = courses.getJSONObject(j);
						ContentValues cv = new ContentValues();
						cv.put("course_id", c.getInt("courseID"));
						cv.put("subject_id", s.getInt("subjectID"));
						cv.put("course_name", c.getString("courseName"));
						cv.put("price", c.getString("price"));
						// optInt gives 0 when isBuy is absent, which reads back as not bought. The
						// getInt and getString calls throw on missing keys, which rolls back the
						// whole major.
						cv.put("is_buy", c.optInt("isBuy"));
						db.insert("shop_course", null, cv);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public List<SubjectGroup> buildGroups(Cursor subjectCursor, ShoppingDataProvider provider) {
		List<SubjectGroup> groups = new ArrayList<SubjectGroup>();
		// Rewinds first, so a cursor that was already read is walked again from its first row.
		subjectCursor.moveToPosition(-1);
		while (subjectCursor.moveToNext()) {
			SubjectGroup group = new SubjectGroup();
			group.id = subjectCursor.getInt(subjectCursor.getColumnIndex("subject_id"));
			group.name = subjectCursor.getString(subjectCursor.getColumnIndex("subject_name"));
			// Courses are read through the provider argument, not this instance. toCourses closes
			// that course cursor, but subjectCursor stays open for the caller to close.
			group.courses = toCourses(provider.getCourseCursor(group.id));
			groups.add(group);
		}
		return groups;
	}

	public void setSelected(int courseId, boolean selected) {
		if (selected) {
			ContentValues v = new ContentValues();
			v.put("course_id", courseId);
			// CONFLICT_IGNORE on the primary key makes ticking an already selected course a no-op
			// instead of an error.
			db.insertWithOnConflict("shop_selected", null, v, SQLiteDatabase.CONFLICT_IGNORE);
		} else {
			// Removing an id that isn't selected deletes nothing.
			db.delete("shop_selected", "course_id = ?", args(courseId));
		}
	}

	public List<CourseItem> getSelectedCourses() {
		// The join keeps only courses that have a selection row, in stored course order.
		return toCourses(db.rawQuery(COURSES + "WHERE s.course_id IS NOT NULL ORDER BY c.rowid", null));
	}

	private static List<CourseItem> toCourses(Cursor c) {
		List<CourseItem> list = new ArrayList<CourseItem>();
		// Reads on from the cursor's current position, so a fresh cursor starts at its first row.
		// The cursor is closed after the loop, so callers must not reuse it.
		while (c.moveToNext()) {
			CourseItem item = new CourseItem();
			item.id = c.getInt(0);
			item.name = c.getString(1);
			item.price = c.getString(2);
			// SQLite returns both the stored flag and the IS NOT NULL test as integers, so only a
			// value of exactly 1 counts as true.
			item.bought = c.getInt(3) == 1;
			item.selected = c.getInt(4) == 1;
			list.add(item);
		}
		c.close();
		return list;
	}

	private static String[] args(int id) {
		return new String[] { String.valueOf(id) };
	}
}
