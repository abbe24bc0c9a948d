/*
 * Receiver of volume-up and volume-down key presses.
 */
package com.elrotra.tplayer.core;

/** 音量键的接收者 */
public interface VolumeKeyListener {
	void volumeUp();

	void volumeDown();
}
