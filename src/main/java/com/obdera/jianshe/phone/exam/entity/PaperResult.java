/*
 * Read-only score summary for a submitted paper: a float score, the time used, and the right,
 * wrong and total counts, all fixed by the constructor.
 */
package com.obdera.jianshe.phone.exam.entity;

/**
 * 交卷后的成绩
 */
public class PaperResult {
	private float score;
	private int usedTime;
	private int rightCount;
	private int wrongCount;
	private int totalCount;

	public PaperResult(float score, int usedTime, int rightCount, int wrongCount, int totalCount) {
		this.score = score;
		this.usedTime = usedTime;
		this.rightCount = rightCount;
		this.wrongCount = wrongCount;
		this.totalCount = totalCount;
	}

	public float getScore() {
		return score;
	}

	public int getUsedTime() {
		return usedTime;
	}

	public int getRightCount() {
		return rightCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
