package com.elrotra.common;

/** 直播课堂的当前设置 */
public class AppConfig {
	/** 当前视频线路的服务器ip */
	public static String serverIp = "";
	/** 视频流地址：rtmp://ip/videochat */
	public static String rtmpUrl = "";
	/** 课间休息状态：1休息 0上课 */
	public static int classRestState;
	/** 在线人数 */
	public static int onlineCount;
}
