/*
 * Common fields of all chat messages, filled by Gson from chat events or set locally for uploads;
 * the getters give the list adapter read access.
 */
package com.elrotra.vo;

/** 聊天消息 */
public abstract class ChatMessage {
	/** 0文本 1音频 2视频 3图片 */
	public int msgType;
	public String time, userName;
	/** 客户端类型：1手机 */
	public String clientType = "0";
	/** 上传状态：-1失败 */
	public int state;
	/** 上传进度0~100 */
	public int progress;

	public int getMsgType() {
		return msgType;
	}

	public String getTime() {
		return time;
	}

	public String getUserName() {
		return userName;
	}

	public String getClientType() {
		return clientType;
	}

	public int getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}
}
