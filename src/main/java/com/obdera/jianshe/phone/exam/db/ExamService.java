/*
 * Keeps the exam data in the shared SQLite database. db() makes sure every table in TABLES exists
 * and is the entry point for all other methods here and for the DAOs. put writes a row from
 * name/value pairs, and column reads one column. The remaining methods wrap these two for
 * favorites, questions with their options, and exam records.
 */
package com.obdera.jianshe.phone.exam.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionOption;
import com.obdera.jianshe.phone.exam.newexam.data.entities.ExamRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 题库的本地存储：试题、选项、收藏、做题记录
 */
public class ExamService {
	/**
	 * Table definitions without the CREATE TABLE prefix, which db() adds. In tables with a primary
	 * key, put replaces rows with the same key. exam_center and exam_record have no key, so every
	 * put adds a row.
	 */
	private static final String[] TABLES = {
			"exam_center (subjectID, uid, centerID, centerName, siteCourseID, paperID INTEGER, paperViewID, paperName, paperPartID)",
			"exam_question (questionID PRIMARY KEY, paperViewID, paperPartID, partName, sequence INTEGER, parentID,"
					+ " parentContent, content, quesType INTEGER, rightAnswer, analysis, score REAL, siteCourseID)",
			"exam_option (questionID, sequence INTEGER, quesOption, quesValue, PRIMARY KEY (questionID, sequence))",
			"exam_favorite (uid, questionID, siteCourseID, paperPartID, paperViewID, status, PRIMARY KEY (uid, questionID))",
			"exam_question_list (userID, questionID, pointID, queryMode INTEGER, uid, PRIMARY KEY (userID, questionID, queryMode))",
			"exam_error (uid, questionID, paperViewID, quesTypeID, userAnswer, state, PRIMARY KEY (uid, questionID))",
			"exam_user_answer (uid, paperViewID, questionID, answerResult, PRIMARY KEY (uid, paperViewID, questionID))",
			"exam_question_result (answerID, questionID, userAnswer, userScore, answerResult, PRIMARY KEY (answerID, questionID))",
			"exam_record (uid, submitTime INTEGER, total INTEGER, done INTEGER, rightCount INTEGER, wrong INTEGER)" };

	public static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		for (String table : TABLES) {
			// IF NOT EXISTS makes the creation repeated on every call a no-op once the tables
			// exist, so callers need no setup step.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
		return db;
	}

	/**
	 * 按列名、值成对写入一行，主键相同时替换
	 */
	public static void put(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Arguments alternate column name and value, and an odd count throws on the missing
			// value. Every non-null value is stored as its String.valueOf text; for example, 42
			// becomes "42".
			values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
		}
		// Replace deletes the old row with the same key and inserts the new one, so columns not
		// passed end up null instead of keeping their old values.
		db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 查询结果的第一列
	 */
	public static ArrayList<String> column(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, args);
		while (c.moveToNext()) {
			// Values are read as strings whatever the column type.
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public static boolean isFavorite(String questionId, String uid) {
		// Any favorite row counts, whatever its status.
		return !column("SELECT status FROM exam_favorite WHERE questionID = ? AND uid = ?", questionId, uid).isEmpty();
	}

	/**
	 * favCode "0"已同步到服务器，"1"只在本地
	 */
	public static void addFavorite(String siteCourseId, String paperPartId, String paperViewId, String questionId,
			String uid, String favCode) {
		put("exam_favorite", "uid", uid, "questionID", questionId, "siteCourseID", siteCourseId, "paperPartID",
				paperPartId, "paperViewID", paperViewId, "status", favCode);
	}

	public static void removeFavorite(String questionId, String uid) {
		db().delete("exam_favorite", "questionID = ? AND uid = ?", new String[] { questionId, uid });
	}

	public static ArrayList<String> getQuestionIds(String paperViewId) {
		// Sequence gives the paper order. getQuestions returns a HashMap, so callers that need
		// this order iterate this list.
		return column("SELECT questionID FROM exam_question WHERE paperViewID = ? ORDER BY sequence", paperViewId);
	}

	public static HashMap<String, Question> getQuestions(String paperViewId) {
		HashMap<String, Question> map = new HashMap<String, Question>();
		for (String id : getQuestionIds(paperViewId)) {
			// An id whose question row is missing maps to null.
			map.put(id, getQuestion(id));
		}
		return map;
	}

	public static Question getQuestion(String questionId) {
		Cursor c = db().rawQuery("SELECT paperViewID, paperPartID, partName, sequence, parentID, parentContent, content,"
				+ " quesType, rightAnswer, analysis, score, siteCourseID FROM exam_question WHERE questionID = ?",
				new String[] { questionId });
		// Stays null when no question row matches.
		Question q = null;
		if (c.moveToFirst()) {
			q = new Question();
			q.setQuestionId(questionId);
			q.setPaperViewId(c.getString(0));
			q.setPartId(c.getString(1));
			q.setPartName(c.getString(2));
			q.setIndex(c.getInt(3));
			q.setParentId(c.getString(4));
			q.setParentContent(c.getString(5));
			q.setContent(c.getString(6));
			q.setQuesType(c.getInt(7));
			q.setRightAnswer(c.getString(8));
			q.setAnalysis(c.getString(9));
			q.setScore(c.getFloat(10));
			q.setSiteCourseId(c.getString(11));
			// Options are loaded in sequence order, and only when the question row exists.
			Cursor o = db().rawQuery("SELECT sequence, quesOption, quesValue FROM exam_option WHERE questionID = ?"
					+ " ORDER BY sequence", new String[] { questionId });
			while (o.moveToNext()) {
				QuestionOption option = new QuestionOption();
				option.setSequence(o.getInt(0));
				option.setQuesOption(o.getString(1));
				option.setQuesValue(o.getString(2));
				q.getOptions().add(option);
			}
			o.close();
		}
		c.close();
		return q;
	}

	public static void saveRecord(String uid, ExamRecord r) {
		// The submit time is stored as epoch milliseconds, so getRecords can sort on it and
		// rebuild the Date.
		put("exam_record", "uid", uid, "submitTime", r.getSubmitTime().getTime(), "total", r.getQuestionTotal(), "done",
				r.getDoneCount(), "rightCount", r.getRightCount(), "wrong", r.getWrongCount());
	}

	/**
	 * 用户的做题记录，最新的在前
	 */
	public static ArrayList<ExamRecord> getRecords(String uid) {
		ArrayList<ExamRecord> list = new ArrayList<ExamRecord>();
		Cursor c = db().rawQuery("SELECT submitTime, total, done, rightCount, wrong FROM exam_record WHERE uid = ?"
				+ " ORDER BY submitTime DESC", new String[] { uid });
		while (c.moveToNext()) {
			ExamRecord r = new ExamRecord();
			r.setSubmitTime(new Date(c.getLong(0)));
			r.setQuestionTotal(c.getInt(1));
			r.setDoneCount(c.getInt(2));
			r.setRightCount(c.getInt(3));
			r.setWrongCount(c.getInt(4));
			list.add(r);
		}
		c.close();
		return list;
	}
}
