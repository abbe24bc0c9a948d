/*
 * Parcelable carrier for one finished paper's results: paper id, question total, right and wrong
 * counts, score, accuracy, time used, and the share title and text. Setters fill the fields.
 * writeToParcel flattens them, and CREATOR rebuilds them through the Parcel constructor, so the
 * object can travel in a Bundle. ExamResultFragment reads it from its arguments under
 * "examResult".
 */
package com.obdera.jianshe.phone.exam.newexam.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamResultBean implements Parcelable {

    /**
     * paperId and totalQuestions have setters but no getters here, so they are only read back
     * through the Parcel constructor.
     */
    private int paperId;// 试卷ID
    private int totalQuestions;// 试卷总题数
    private int rightCount;// 做对题数
    private int wrongCount;// 错题数
    private double score;// 分数
    private double rightRate;// 正确率
    private int usedTime;// 本次答题所用的时间
    private String shareTitle;
    private String shareContent;

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public double getRightRate() {
        return rightRate;
    }

    public void setRightRate(double rightRate) {
        this.rightRate = rightRate;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.paperId);
        dest.writeInt(this.totalQuestions);
        dest.writeInt(this.rightCount);
        dest.writeInt(this.wrongCount);
        dest.writeDouble(this.score);
        dest.writeDouble(this.rightRate);
        dest.writeInt(this.usedTime);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareContent);
    }

    public ExamResultBean() {
    }

    /**
     * Each read must match the order in writeToParcel exactly, because a Parcel carries no field
     * names.
     */
    protected ExamResultBean(Parcel in) {
        this.paperId = in.readInt();
        this.totalQuestions = in.readInt();
        this.rightCount = in.readInt();
        this.wrongCount = in.readInt();
        this.score = in.readDouble();
        this.rightRate = in.readDouble();
        this.usedTime = in.readInt();
        this.shareTitle = in.readString();
        this.shareContent = in.readString();
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild instances
     * and typed arrays from a Parcel.
     */
    public static final Creator<ExamResultBean> CREATOR = new Creator<ExamResultBean>() {
        @Override
        public ExamResultBean createFromParcel(Parcel source) {
            return new ExamResultBean(source);
        }

        @Override
        public ExamResultBean[] newArray(int size) {
            return new ExamResultBean[size];
        }
    };
}
