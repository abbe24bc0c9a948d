package com.elrotra.vo;

import com.elrotra.adapter.OptionAdapter;

/** 题目的一个选项 */
public class QuestionOption {
	/** 标签 */
	public String a;
	/** 内容 */
	public String b;
	/** 是否选中：1选中 */
	public int c;
	/** 正在显示它的行 */
	public OptionAdapter.OptionViewHolder d;
}
