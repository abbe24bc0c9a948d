package com.elrotra.vo;

import com.elrotra.adapter.OptionAdapter;

/** 题目的一个选项 */
public class QuestionOption {
	/** 标签 */
	public String label;
	/** 内容 */
	public String content;
	/** 是否选中：1选中 */
	public int selected;
	/** 正在显示它的行 */
	public OptionAdapter.OptionViewHolder holder;
}
