/*
 * Image chat message. ChatFragment also uses it as the local placeholder during an upload, with
 * url set to the picked content Uri and a size of 160 by 120.
 */
package com.elrotra.vo;

/** 图片消息 */
public class ImageMessage extends ChatMessage {
	public float width, height;
	/** 图片地址（网络或本地） */
	public String url;
	/** 图片前、后的文字 */
	public String preText, backText;

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public String getPreText() {
		return preText;
	}

	public String getBackText() {
		return backText;
	}
}
