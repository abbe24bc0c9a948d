package com.obdera.encode;

import android.content.Context;

/**
 * Stand-in for the vendor's native local decrypting proxy (a JNI library no registry serves): it
 * ignores its settings and only tells Encode.isRun() whether it was started.
 */
public class EncodeProxy {
	public EncodeProxy(Context context) {
	}

	public void setEncrypted(boolean encrypted) {
	}

	public void setSourcePath(String sourcePath) {
	}

	public void setKey(String key) {
	}

	public void start() {
		Encode.running = true;
	}

	public void stop() {
		Encode.running = false;
	}
}
