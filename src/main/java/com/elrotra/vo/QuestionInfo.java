/*
 * Question or answer record that Gson fills from question, result and answer events. It is
 * Serializable because panels receive it through a Bundle.
 */
package com.elrotra.vo;

import java.io.Serializable;

/** 课堂题目：老师发布的题目，或学生对它的回答 */
public class QuestionInfo implements Serializable {
	/** 选项标签，按选项序号取 */
	public static String[] optionLabels = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" };
	/** 是非题的两个选项（以/分隔），按options[0]取 */
	public static String[] judgeLabels = { "对/错", "是/否", "正确/错误", "√/×" };

	/** 1单选 2多选 3是非 其余主观题 */
	public int type;
	public String id, content, senderId, senderName, receiverId, time;
	public String name, imageUrl, materialUrl, score, onQuestion;
	/**
	 * options holds the option texts for choice questions and answers the chosen or written
	 * answers.
	 */
	public String[] options, answers;
}
