package com.elrotra.vo;

/** 图片消息 */
public class ImageMessage extends ChatMessage {
	public float width, height;
	/** 图片地址（网络或本地） */
	public String url;
	/** 图片前、后的文字 */
	public String preText, backText;

	public float a() {
		return width;
	}

	public float b() {
		return height;
	}

	public String d() {
		return url;
	}

	public String f() {
		return preText;
	}

	public String g() {
		return backText;
	}
}
