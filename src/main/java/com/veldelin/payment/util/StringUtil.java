/*
 * String helpers: isEmpty and right accept null, while repeat and fromLongListToStringWithComma
 * build their result with a StringBuilder.
 */
package com.veldelin.payment.util;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 取右边len个字符，不足len时返回原串 */
	public static String right(String str, int len) {
		if (str == null || str.length() <= len)
			return str;
		// right("abcdef", 3) gives "def"; a string no longer than len comes back unchanged.
		return str.substring(str.length() - len);
	}

	/** 将str重复times次 */
	public static String repeat(String str, int times) {
		StringBuilder sb = new StringBuilder();
		// A times of zero or less gives an empty string.
		for (int i = 0; i < times; i++)
			sb.append(str);
		return sb.toString();
	}

	/** 将id列表拼成 "1,2,3" */
	public static String fromLongListToStringWithComma(List<Long> list) {
		StringBuilder sb = new StringBuilder();
		// A null list throws NullPointerException, and a null element is written as the text null.
		for (Long id : list) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(id);
		}
		return sb.toString();
	}
}
