/*
 * Names the source modes a question list can be opened in and groups them: choice modes 0, 2, 3
 * and 4, quiz modes 5 to 8, and inside quiz the read pair 5 and 6 and the review pair 7 and 8.
 * Each check is a plain equality test, so an unlisted value such as 1 falls in no group.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

public class ExamModes {

    // 模式类型
    public static final int COMMON = 0;
    public static final int PRACTICE = 2;
    public static final int ERROR = 3;
    public static final int FAV = 4;

    public static final int READ = 5;
    public static final int READ_ERROR = 6;

    public static final int DAILY = 7;
    public static final int SPA = 8;

    public static boolean isDefaultMode(int type) {
        return type == COMMON;
    }

    public static boolean isChoiceMode(int type) {
        return type == COMMON || type == PRACTICE || type == ERROR || type == FAV;
    }

    public static boolean isQuizMode(int type) {
        return type == READ || type == READ_ERROR || type == DAILY || type == SPA;
    }

    public static boolean isReadMode(int type) {
        return type == READ || type == READ_ERROR;
    }

    public static boolean isReviewMode(int type) {
        return type == DAILY || type == SPA;
    }

}
