package com.obdera.jianshe.phone.course.service;

import java.util.ArrayList;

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
}
