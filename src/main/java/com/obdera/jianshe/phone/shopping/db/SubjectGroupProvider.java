/*
 * Turns a cursor of subject rows into SubjectGroup lists, reading each subject's courses through
 * the given provider.
 */
package com.obdera.jianshe.phone.shopping.db;

import android.database.Cursor;

import com.obdera.jianshe.phone.shopping.model.SubjectGroup;

import java.util.List;

/**
 * 由科目游标组装科目及其课程
 */
public interface SubjectGroupProvider {
	List<SubjectGroup> buildGroups(Cursor subjectCursor, ShoppingDataProvider provider);
}
