/*
 * Reads one key from systemConfig.properties on the classpath, reopening the file on every call. A
 * missing file or a missing key gives null.
 */
package com.veldelin.payment.test;

import com.veldelin.payment.util.FileUtil;

/**
 * 读取 classpath 下 systemConfig.properties 的设置
 */
public class SystemConfig {

	private static final String SYSTEM_CONFIG = "systemConfig.properties";

	public static String getConfigInfomation(String key) {
		return FileUtil.getConfigInfomation(FileUtil.getInputStream(SYSTEM_CONFIG), key, null);
	}
}
