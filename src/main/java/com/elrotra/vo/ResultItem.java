/*
 * One row of an answer result: the option label, its share as a whole-number percentage, and the
 * text shown for it.
 */
package com.elrotra.vo;

/** 答题结果的一项：选项、百分比及其文字 */
public class ResultItem {
	private String option, percentText;
	private int percent;

	public void setOption(String option) {
		this.option = option;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setPercentText(String percentText) {
		this.percentText = percentText;
	}

	public String getPercentText() {
		return percentText;
	}

	public String getOption() {
		return option;
	}

	public int getPercent() {
		return percent;
	}
}
