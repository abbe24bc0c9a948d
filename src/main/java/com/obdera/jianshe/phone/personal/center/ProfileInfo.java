/*
 * Holds one profile entry as a Serializable, so it can be passed between activities as an Intent
 * extra.
 */
package com.obdera.jianshe.phone.personal.center;

import java.io.Serializable;

/**
 * 个人资料
 */
public class ProfileInfo {
	/** 一项资料：值与字段类型、序号（17联系方式0姓名1手机2邮箱，48昵称，80签名） */
	public static class UserInfo implements Serializable {
		public String value;
		public int fieldType;
		public int fieldIndex;
	}
}
