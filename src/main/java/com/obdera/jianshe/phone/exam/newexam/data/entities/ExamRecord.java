/*
 * Serializable holder for one exam attempt: the question total, the done, right, correct and wrong
 * counts, the submit time, and a map of answers keyed by string. Each field is read and written
 * only through its own getter and setter. Nothing here keeps the counts consistent with each other
 * or with the answer map.
 */
package com.obdera.jianshe.phone.exam.newexam.data.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ExamRecord implements Serializable {
    private int questionTotal;// 试题数量
    private int doneCount;// 做了试题数量
    private int rightCount;// 正确试题数量
    /**
     * This field is separate from rightCount even though both are described the same way; setting
     * one never changes the other.
     */
    private int correctCount;// 正确试题数量
    private int wrongCount;// 错误试题数量
    private Date submitTime;// 提交时间
    /**
     * getAnswers returns this same map instance, so callers that change it change the record. Its
     * QuestionAnswer values are Serializable, so they are serialized along with the record.
     */
    private HashMap<String, QuestionAnswer> answers;

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public HashMap<String, QuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(HashMap<String, QuestionAnswer> answers) {
        this.answers = answers;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }
}
