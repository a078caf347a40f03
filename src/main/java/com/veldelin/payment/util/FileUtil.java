/*
 * Reads settings from classpath property files. getInputStream opens a resource by name, and
 * getConfigInfomation loads the stream, closes it whether or not loading worked, and returns one
 * value or the given default.
 */
package com.veldelin.payment.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 配置文件读取工具
 */
public class FileUtil {

	private static Logger logger = Logger.getLogger("ableskypayment");

	/**
	 * 打开classpath根目录下的资源，找不到时返回null
	 */
	public static InputStream getInputStream(String name) {
		return FileUtil.class.getClassLoader().getResourceAsStream(name);
	}

	/**
	 * 从属性流中读取key的值，没有该key时返回defaultValue，读完关闭流
	 */
	public static String getConfigInfomation(InputStream in, String key, String defaultValue) {
		Properties properties = new Properties();
		try {
			// A missing resource arrives here as a null stream; load then throws, and the catch
			// turns that into defaultValue.
			properties.load(in);
		} catch (Exception e) {
			logger.error("read config error! key=" + key + Constants.ENTER_NEWLINE + e.toString());
			return defaultValue;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				logger.error(e.toString());
			}
		}
		return properties.getProperty(key, defaultValue);
	}
}
