/*
 * Keeps per-user lists of question ids in the exam_question_list table, with one list for each
 * queryMode value.
 */
package com.obdera.jianshe.phone.exam.newexam.data.source.local;

import com.obdera.jianshe.phone.exam.db.ExamService;
import com.obdera.jianshe.phone.exam.entity.Question;

import java.util.ArrayList;

/**
 * 错题本（queryMode 5、6）和收藏（7、8）的题目列表
 */
public class QuestionListStore {
	public static void saveQuestion(String userId, Question q, String pointId, int queryMode, String uid) {
		ExamService.put("exam_question_list", "userID", userId, "questionID", q.getQuestionId(), "pointID", pointId,
				"queryMode", queryMode, "uid", uid);
	}

	public static void deleteErrorQuestion(String questionId, String userId) {
		// Only rows with queryMode 5 or 6 match, so the same question kept under mode 7 or 8
		// stays.
		ExamService.db().delete("exam_question_list", "questionID = ? AND userID = ? AND queryMode IN (5, 6)",
				new String[] { questionId, userId });
	}

	public static ArrayList<String> getQuestionIds(String userId, int queryMode) {
		// queryMode is bound as text, and rows come back in rowid order.
		return ExamService.column("SELECT questionID FROM exam_question_list WHERE userID = ? AND queryMode = ?"
				+ " ORDER BY rowid", userId, String.valueOf(queryMode));
	}

	public static void clear(String userId, int queryMode) {
		// Removes one user's list for a single queryMode and leaves the other modes untouched.
		ExamService.db().delete("exam_question_list", "userID = ? AND queryMode = ?",
				new String[] { userId, String.valueOf(queryMode) });
	}
}
