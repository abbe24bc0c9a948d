/*
 * Generic callback that carries a typed result on success and a message string on error.
 */
package com.obdera.frame.callback;

/**
 * 带结果的回调：成功、失败，结束时onComplete
 */
public interface Callback<T> {
	void onSuccess(T result);

	void onError(String error);

	void onComplete();
}
