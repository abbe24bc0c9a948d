/*
 * Gson target for the major list reply; the field name has to match the JSON key selectMajor.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 专业列表接口的返回
 */
public class GsonMajorAreaResult {
	public List<GsonMajorAreaItem> selectMajor;
}
