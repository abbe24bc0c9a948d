/*
 * Gives the major list for the current session user by delegating to CourseQuery, which seeds the
 * list from the bundled file when the table is empty.
 */
package com.obdera.jianshe.phone.course.data;

import java.util.List;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.Major;

/**
 * 本地保存的专业列表（MajorListRequest保存）
 */
public class MajorRepository {
	public static List<Major> getMajors() {
		return CourseQuery.getMajorList(UserSession.getUid());
	}
}
