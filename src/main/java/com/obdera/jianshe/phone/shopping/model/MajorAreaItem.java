/*
 * Copies a server major and derives a one-letter group key from the first character of its name.
 * An ASCII letter gives itself upper-cased, a GB2312 character is placed by the boundary table,
 * and anything else, including a null or empty name, gives '#'.
 */
package com.obdera.jianshe.phone.shopping.model;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;

import java.nio.charset.Charset;

/**
 * 专业列表项，带按拼音首字母分组用的字母
 */
public class MajorAreaItem extends GsonMajorAreaItem {
	// GB2312一级汉字按拼音排序，各声母首字的区位码
	private static final int[] CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	public String sortLetter;

	public MajorAreaItem(GsonMajorAreaItem item) {
		courseEduID = item.courseEduID;
		courseEduName = item.courseEduName;
		sortLetter = letterOf(courseEduName);
	}

	private static String letterOf(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (b.length == 2) {
			// Each GB2312 byte minus 0xa0 gives the area and the position, which are joined as
			// area*100+position. For example, bytes 0xB0 0xA1 give 16*100+1=1601, which falls in
			// [CODES[0], CODES[1]) and so gives 'A'. Codes outside the table, and one-byte
			// encodings such as digits, give '#'.
			int code = ((b[0] & 0xff) - 0xa0) * 100 + (b[1] & 0xff) - 0xa0;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= CODES[i] && code < CODES[i + 1]) {
					return String.valueOf(LETTERS.charAt(i));
				}
			}
		}
		return "#";
	}
}
