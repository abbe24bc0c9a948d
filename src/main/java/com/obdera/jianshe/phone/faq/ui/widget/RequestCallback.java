/*
 * Callback for an asynchronous request, with a result on success and none on failure.
 */
package com.obdera.jianshe.phone.faq.ui.widget;

/**
 * 异步请求结果回调
 */
public interface RequestCallback<T> {
	void onSuccess(T result);

	void onFailure();
}
