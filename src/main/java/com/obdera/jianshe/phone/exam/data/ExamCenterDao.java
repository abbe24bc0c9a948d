/*
 * Stores each subject's exam centers and their papers for one user in the exam_center table, one
 * row per paper with the center's fields repeated. save replaces the whole set for a subject and
 * user. getItems reads the rows back in insertion order, splitting each into an ExamCenter and an
 * ExamPaper.
 */
package com.obdera.jianshe.phone.exam.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.ExamCenter;
import com.obdera.jianshe.phone.exam.entity.ExamCenterItem;
import com.obdera.jianshe.phone.exam.entity.ExamPaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 科目下的考试中心和试卷
 */
public class ExamCenterDao {
	public static ArrayList<ExamCenterItem> getItems(String subjectId, String userId) {
		ArrayList<ExamCenterItem> items = new ArrayList<ExamCenterItem>();
		// Ordering by rowid returns rows in the order save inserted them, which follows the order
		// of the server's arrays.
		Cursor c = ExamService.db().rawQuery("SELECT centerID, centerName, siteCourseID, paperID, paperViewID,"
				+ " paperName, paperPartID FROM exam_center WHERE subjectID = ? AND uid = ? ORDER BY rowid",
				new String[] { subjectId, userId });
		while (c.moveToNext()) {
			// Column positions here must match the SELECT list: paperID is read as an int, and the
			// rest as strings.
			items.add(new ExamCenterItem(new ExamCenter(c.getString(0), c.getString(1), c.getString(2)),
					new ExamPaper(c.getInt(3), c.getString(4), c.getString(5), c.getString(6))));
		}
		c.close();
		return items;
	}

	/**
	 * 用服务器返回的centerList替换科目下的数据
	 */
	public static void save(String subjectId, String userId, JSONArray centers) throws JSONException {
		SQLiteDatabase db = ExamService.db();
		db.beginTransaction();
		try {
			// Deleting and inserting in one transaction means a JSONException partway through
			// rolls everything back and keeps the previous rows.
			db.delete("exam_center", "subjectID = ? AND uid = ?", new String[] { subjectId, userId });
			for (int i = 0; i < centers.length(); i++) {
				JSONObject center = centers.getJSONObject(i);
				JSONArray papers = center.getJSONArray("papers");
				// A center with an empty papers array stores no row, so it does not come back from
				// getItems. For example, centers with 3 papers and 1 paper give 4 rows.
				for (int j = 0; j < papers.length(); j++) {
					JSONObject p = papers.getJSONObject(j);
					ExamService.put("exam_center", "subjectID", subjectId, "uid", userId, "centerID",
							center.getString("centerID"), "centerName", center.getString("centerName"), "siteCourseID",
							center.getString("siteCourseID"), "paperID", p.getInt("paperID"), "paperViewID",
							p.getString("paperViewID"), "paperName", p.getString("paperName"), "paperPartID",
							p.optString("paperPartID"));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
