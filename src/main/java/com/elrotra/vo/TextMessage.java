/*
 * Chat message carrying plain text; ChatFragment builds it for msgType 0.
 */
package com.elrotra.vo;

/** 文本消息 */
public class TextMessage extends ChatMessage {
	public String text;

	public String getText() {
		return text;
	}
}
