package com.veldelin.payment.util;

/**
 * 公用常量
 */
public class Constants {

	/** 日志中的换行符 */
	public static final String ENTER_NEWLINE = System.getProperty("line.separator");
}
