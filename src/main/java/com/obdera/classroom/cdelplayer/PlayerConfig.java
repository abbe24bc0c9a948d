/*
 * Reports whether playback goes through the local proxy; the shown code always answers false.
 */
package com.obdera.classroom.cdelplayer;

/**
 * 播放配置
 */
public class PlayerConfig {
	/**
	 * 是否经本地解密代理播放；未启用，下载的加密视频在播放前原地解密
	 */
	public static boolean isProxyEnabled() {
		return false;
	}
}
