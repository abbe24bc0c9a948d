/*
 * Writes answer outcomes and wrong-answer records into local tables through ExamService.put, which
 * takes a table name followed by alternating column names and values. buildQuestionId makes the
 * string key for one answer.
 */
package com.obdera.jianshe.phone.exam.db;

import com.obdera.jianshe.phone.exam.entity.QuestionResult;

/**
 * 作答结果与错题的本地记录
 */
public class QuestionTextHelper {
	/**
	 * Adds one row to exam_error for the user, question and paper view, with state stored as
	 * given.
	 */
	public static void saveErrorQuestion(String typeId, int state, String paperViewId, String questionId,
			String userAnswer, String userId) {
		ExamService.put("exam_error", "uid", userId, "questionID", questionId, "paperViewID", paperViewId,
				"quesTypeID", typeId, "userAnswer", userAnswer, "state", state);
	}

	public static void updateAnswerResult(String paperViewId, String userId, String questionId, int result) {
		ExamService.put("exam_user_answer", "uid", userId, "paperViewID", paperViewId, "questionID", questionId,
				"answerResult", result);
	}

	public static void saveQuestionResult(QuestionResult r) {
		ExamService.put("exam_question_result", "answerID", r.getAnswerId(), "questionID", r.getQuestionId(),
				"userAnswer", r.getUserAnswer(), "userScore", r.getUserScore(), "answerResult", r.getAnswerResult());
	}

	/**
	 * 作答的键：序号_题型_部分
	 */
	public static String buildQuestionId(int index, String rightAnswer, String userAnswer, String typeId,
			String partId) {
		// Example: index 3, typeId "2" and partId "p1" give "3_2_p1".
		return index + "_" + typeId + "_" + partId;
	}
}
