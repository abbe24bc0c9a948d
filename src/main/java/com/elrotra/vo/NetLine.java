/*
 * One video line as parsed by Gson; MainScene builds the stream address from the ip of the first
 * line.
 */
package com.elrotra.vo;

/** 一条视频线路 */
public class NetLine {
	private String name, ip;

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}
}
