/*
 * Pairs a major id and an optional user id with the provider that stores the reply, so DataRequest
 * can build the course URL and save the response without knowing either one.
 */
package com.obdera.jianshe.phone.shopping.request;

import android.content.Context;

import com.obdera.jianshe.phone.shopping.db.ShoppingDataProvider;
import com.obdera.jianshe.phone.shopping.net.ShoppingUrls;

/**
 * 科目和课程请求的参数；登录后带上用户id
 */
public class CourseRequestParams {
	final ShoppingDataProvider provider;
	final int majorId;
	final String userId;

	public CourseRequestParams(ShoppingDataProvider provider, int majorId, String userId, Context context) {
		this.provider = provider;
		this.majorId = majorId;
		this.userId = userId;
	}

	public CourseRequestParams(ShoppingDataProvider provider, int majorId, Context context) {
		this(provider, majorId, null, context);
	}

	public String getUrl() {
		return ShoppingUrls.getCourseUrl(majorId, userId);
	}

	/**
	 * 保存接口返回，成功时返回true
	 */
	public boolean save(String json) {
		// Goes through saveSubjectCourses, so a null or non-"1" reply gives false and leaves the
		// stored rows as they were.
		return provider.saveSubjectCourses(majorId, json);
	}
}
