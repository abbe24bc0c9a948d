package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ sign-in SDK's error (the SDK is not served by a registry).
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
