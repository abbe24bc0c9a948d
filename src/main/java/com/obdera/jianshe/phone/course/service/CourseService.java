/*
 * Answers course questions from the locally saved subjects. Each subject becomes a CourseModule,
 * and the expiry and status checks are both built on that list.
 */
package com.obdera.jianshe.phone.course.service;

import java.util.ArrayList;

import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.course.bean.CourseModule;
import com.obdera.jianshe.phone.course.dao.CourseQuery;
import com.obdera.jianshe.phone.course.entity.CourseEntry;

/**
 * 用户课程的本地服务
 */
public class CourseService {
	private static CourseService instance = new CourseService();

	public static CourseService getInstance() {
		return instance;
	}

	/**
	 * 用户已开通的课程模块，即本地保存的科目
	 */
	public static ArrayList<CourseModule> getModules(String uid) {
		ArrayList<CourseModule> modules = new ArrayList<CourseModule>();
		for (CourseEntry entry : CourseQuery.getSubjects(uid)) {
			modules.add(new CourseModule(entry.getId(), entry.getName()));
		}
		return modules;
	}

	/**
	 * 用户没有开通任何科目时，课程视为已过期
	 */
	public boolean isCourseExpired(String uid) {
		// Reads the stored subjects again on every call, so the answer reflects the last saved
		// SubjectRequest reply.
		return getModules(uid).isEmpty();
	}

	/**
	 * 当前科目的开通状态："1"已开通，"0"未开通
	 */
	public String getCourseStatus(String uid) {
		for (CourseModule module : getModules(uid)) {
			// Compares each module with the subject chosen in UserSession. For example, saved
			// subjects A and B with B selected give "1", and C selected gives "0".
			if (module.getId().equals(UserSession.getSubjectId())) {
				return "1";
			}
		}
		return "0";
	}
}
