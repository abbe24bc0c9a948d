package com.obdera.jianshe.phone.faq.bean;

import java.io.Serializable;

/**
 * 提问分类
 */
public class QuestionCategory implements Serializable {
}
