/*
 * Voice or recorded-video chat message; MainScene plays its url when the row is clicked.
 */
package com.elrotra.vo;

/** 音频、视频消息 */
public class MediaMessage extends ChatMessage {
	public String url;
	/** 时长（秒） */
	public int duration;
	/** 气泡宽度（像素） */
	public int width;

	public int getDuration() {
		return duration;
	}

	public int getWidth() {
		return width;
	}
}
