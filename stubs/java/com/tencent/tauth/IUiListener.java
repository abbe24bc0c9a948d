package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ sign-in SDK's listener (the SDK is not served by a registry).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
