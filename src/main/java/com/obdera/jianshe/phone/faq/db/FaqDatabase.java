/*
 * Local SQLite cache for the FAQ feature, opened from DatabaseManager's shared instance. It holds
 * topics keyed by topic, course and user; one list cacheKey per course; and the questions the
 * student submitted. Topic and key writes replace rows that have the same primary key, while
 * question rows are only inserted or have their status updated.
 */
package com.obdera.jianshe.phone.faq.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DatabaseManager;
import com.obdera.jianshe.phone.faq.bean.FaqTopic;
import com.obdera.jianshe.phone.faq.bean.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 答疑的本地缓存：答疑板主题、列表的cacheKey、学员提交的问题
 */
public class FaqDatabase {
	/**
	 * Every access runs the three CREATE TABLE IF NOT EXISTS statements first, so no method needs
	 * an earlier setup call.
	 */
	private static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		// The composite key lets the same topic be cached separately for each course and user.
		db.execSQL("CREATE TABLE IF NOT EXISTS faq_topic (topicId TEXT, courseId TEXT, userId TEXT, title TEXT,"
				+ " content TEXT, createTime TEXT, answerCount TEXT, PRIMARY KEY (topicId, courseId, userId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS faq_cache_key (courseId TEXT PRIMARY KEY, cacheKey TEXT)");
		// There is no primary key, so saving the same question twice inserts two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS faq_question (userId TEXT, localId TEXT, questionId TEXT,"
				+ " topicId TEXT, kind TEXT, status TEXT, title TEXT, content TEXT, createTime TEXT)");
		return db;
	}

	/**
	 * 缓存的主题，新的在前；没有时返回空列表
	 */
	public ArrayList<FaqTopic> getTopics(String courseId, String userId) {
		ArrayList<FaqTopic> list = new ArrayList<FaqTopic>();
		// Newest first by createTime, compared as text. Ties are broken by topicId read as a
		// number, so "10" comes before "9".
		Cursor c = db().query("faq_topic", new String[] { "topicId", "title", "content", "createTime", "answerCount" },
				"courseId = ? AND userId = ?", new String[] { courseId, userId }, null, null,
				"createTime DESC, CAST(topicId AS INTEGER) DESC");
		while (c.moveToNext()) {
			list.add(new FaqTopic(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}

	public void saveTopics(String courseId, String userId, List<FaqTopic> topics) {
		for (FaqTopic t : topics) {
			ContentValues v = new ContentValues();
			v.put("topicId", t.getId());
			v.put("courseId", courseId);
			v.put("userId", userId);
			v.put("title", t.getTitle());
			v.put("content", t.getContent());
			v.put("createTime", t.getCreateTime());
			v.put("answerCount", t.getAnswerCount());
			// Each topic is written on its own; an existing row with the same topic, course and
			// user is replaced.
			db().insertWithOnConflict("faq_topic", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public String getCacheKey(String courseId) {
		Cursor c = db().query("faq_cache_key", new String[] { "cacheKey" }, "courseId = ?",
				new String[] { courseId }, null, null, null);
		// "" when the course has no stored key.
		String key = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return key;
	}

	public void setCacheKey(String courseId, String cacheKey) {
		ContentValues v = new ContentValues();
		v.put("courseId", courseId);
		v.put("cacheKey", cacheKey);
		db().insertWithOnConflict("faq_cache_key", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteTopic(FaqTopic topic, String userId) {
		// Matches on topic and user only, so the topic is removed from every course cached for
		// that user.
		db().delete("faq_topic", "topicId = ? AND userId = ?", new String[] { topic.getId(), userId });
	}

	/**
	 * 删除该主题下保存的提问
	 */
	public void clearTopicData(String topicId) {
		// Matches on topicId alone, for all users and kinds.
		db().delete("faq_question", "topicId = ?", new String[] { topicId });
	}

	/**
	 * 把本地编号为localId的问题改为status
	 */
	public static void updateQuestion(String userId, String localId, String kind, String status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		// Changes status only and leaves every other column as it was. If no row matches, nothing
		// happens.
		db().update("faq_question", v, "userId = ? AND localId = ? AND kind = ?",
				new String[] { userId, String.valueOf(localId), kind });
	}

	/**
	 * When database is null, the shared instance from db() is used, which also creates the tables.
	 * A caller passing its own database must ensure faq_question exists there.
	 */
	public static void saveQuestion(SQLiteDatabase database, Question q, String kind) {
		ContentValues v = new ContentValues();
		v.put("userId", q.getUserId());
		v.put("localId", q.getLocalId());
		v.put("questionId", String.valueOf(q.getQuestionId()));
		v.put("topicId", q.getParentId());
		v.put("kind", kind);
		v.put("status", q.getStatus());
		v.put("title", q.getTitle());
		v.put("content", q.getContent());
		v.put("createTime", q.getCreateTime());
		(database == null ? db() : database).insert("faq_question", null, v);
	}
}
