/*
 * Callback without a result. ApiRequest calls onError with an Exception that wraps the server's
 * message.
 */
package com.obdera.frame.callback;

/**
 * 请求结果回调
 */
public interface RequestCallback {
	void onSuccess();

	void onError(Throwable error);
}
