/*
 * Serializable record of one question: its right answer, the user's answer, a score, a checked
 * flag and a mode. getStatus turns these into a numeric status. The four-argument constructor sets
 * the id, both answers and checked. Score and mode are set separately, and mode stays -1 unless
 * setMode is called.
 */
package com.obdera.jianshe.phone.exam.newexam.data.entities;

import android.text.TextUtils;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {
    private String questionId;
    private String rightAnswer;
    private String userAnswer;
    private float score;
    private boolean checked = false;
    private int mode = -1;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public QuestionAnswer() {

    }

    public QuestionAnswer(String questionId, String rightAnswer,
                          String userAnswer, boolean checked) {
        this.questionId = questionId;
        this.rightAnswer = rightAnswer;
        this.userAnswer = userAnswer;
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * When rightAnswer is empty the result is 3 if mode is 1 and 4 otherwise. Otherwise an empty
     * user answer gives 0, checked gives 2, an answer that differs from rightAnswer gives 4, and a
     * matching one stays 3. For example, rightAnswer "A" with userAnswer "B" and checked false
     * gives 4, and with "A" gives 3.
     */
    public int getStatus() {
        int status = 3;
        if (TextUtils.isEmpty(rightAnswer)) {
            // 主观题
            if (mode != 1) {
                status = 4;
            } else {
                status = 3;
            }
        } else {
            String answer = getUserAnswer();
            if (TextUtils.isEmpty(answer)) {
                // 未做
                status = 0;
            } else if (checked) {
                status = 2;
            } else {
                // 做错
                if (!answer.equals(rightAnswer)) {
                    status = 4;
                }
            }
        }
        return status;
    }
}
