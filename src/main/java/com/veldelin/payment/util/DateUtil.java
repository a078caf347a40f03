/*
 * Formats dates and moves them to the first or last second of their day, in the default time zone
 * that Calendar.getInstance uses.
 */
package com.veldelin.payment.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 按pattern格式化日期，pattern为null时用 yyyy-MM-dd HH:mm:ss */
	public static String deSerialize(Date date, String pattern) {
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe. A null date makes format throw.
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	/** 当天 00:00:00 */
	public static Date getBeginTimeForDate(Date date) {
		return timeOfDay(date, 0, 0, 0);
	}

	/** 当天 23:59:59 */
	public static Date getEndTimeForDate(Date date) {
		return timeOfDay(date, 23, 59, 59);
	}

	private static Date timeOfDay(Date date, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// Clearing the milliseconds leaves whole seconds, so the end bound is 23:59:59.000, and an
		// instant at 23:59:59.500 falls after it.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
