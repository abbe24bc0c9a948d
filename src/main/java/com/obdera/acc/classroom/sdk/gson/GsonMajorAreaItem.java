/*
 * Gson target for one major entry, pairing its id with its display name.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 专业列表接口中的一项
 */
public class GsonMajorAreaItem {
	public int courseEduID;
	public String courseEduName;
}
