/*
 * Lazily loads config.properties from assets as UTF-8 on the first getProperties call and keeps it
 * for the life of the process. Both accessors are synchronized, so concurrent first calls create
 * one instance and load the file once.
 */
package com.obdera.frame.config;

import java.io.InputStream;
import java.util.Properties;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;

/**
 * 读取assets/config.properties中的接口地址等配置
 */
public class ConfigManager {
	private static ConfigManager instance;
	private Properties properties;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = BaseApplication.getInstance().getAssets().open("config.properties");
				try {
					p.load(new java.io.InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// On failure the empty Properties is still cached below, so every lookup returns
				// its default and loading is never retried.
				Logger.error("ConfigManager", "config.properties: " + e);
			}
			properties = p;
		}
		return properties;
	}
}
