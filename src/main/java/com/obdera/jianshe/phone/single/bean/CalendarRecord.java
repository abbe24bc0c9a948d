/*
 * Holds one check-in entry as a date string with its content text.
 */
package com.obdera.jianshe.phone.single.bean;

/**
 * 一条签到记录
 */
public class CalendarRecord {
	public String date;
	public String content;
}
