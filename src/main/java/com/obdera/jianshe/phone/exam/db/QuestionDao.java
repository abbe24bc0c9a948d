/*
 * Writes questions and options from server replies into the exam tables, keeping the stored paper
 * position of a question when a reply lacks it.
 */
package com.obdera.jianshe.phone.exam.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.jianshe.phone.exam.entity.Question;
import com.obdera.jianshe.phone.exam.entity.QuestionOption;

/**
 * 保存服务器返回的试题和选项
 */
public class QuestionDao {
	/**
	 * 已有的试题只更新返回的列：错题、收藏列表里的题不带试卷信息，不能覆盖试卷中的位置
	 */
	public static void saveQuestion(Question q) {
		ContentValues v = new ContentValues();
		v.put("questionID", q.getQuestionId());
		// Without a paper view id, these four columns are left out of the values. An update then
		// keeps them, and a fresh insert leaves them null.
		if (q.getPaperViewId() != null) {
			v.put("paperViewID", q.getPaperViewId());
			v.put("paperPartID", q.getPartId());
			v.put("partName", q.getPartName());
			v.put("sequence", q.getIndex());
		}
		v.put("parentID", q.getParentId());
		v.put("parentContent", q.getStemContent());
		v.put("content", q.getContent());
		v.put("quesType", q.getTypeId());
		v.put("rightAnswer", q.getRightAnswer());
		v.put("analysis", q.getAnalysis());
		v.put("score", q.getScore());
		v.put("siteCourseID", q.getSiteCourseId());
		SQLiteDatabase db = ExamService.db();
		// Update first, and insert only when no row matched, instead of using put's replace,
		// because a replace would clear the omitted paper columns.
		if (db.update("exam_question", v, "questionID = ?", new String[] { q.getQuestionId() }) == 0) {
			db.insert("exam_question", null, v);
		}
	}

	public static void saveOption(QuestionOption o) {
		// Keyed by question id and sequence, so saving the same option again replaces it.
		ExamService.put("exam_option", "questionID", o.getQuestionId(), "sequence", o.getSequence(), "quesOption",
				o.getQuesOption(), "quesValue", o.getQuesValue());
	}
}
