/*
 * Immutable holder for the name of a device the account has logged in on.
 */
package com.obdera.jianshe.phone.app.model;

/**
 * 登录过的设备
 */
public class DeviceInfo {
	private final String deviceName;

	public DeviceInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
