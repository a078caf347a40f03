/*
 * Static helpers for money values. add and subtract treat a null operand as zero, so add(null, 5)
 * is 5. multiply and the compareTo overloads use their first argument directly and throw
 * NullPointerException on null. compareTo ignores scale, so comparing 100.0 with "100.00" gives 0.
 */
package com.veldelin.payment.util;

import java.math.BigDecimal;

/**
 * 金额计算工具。null 作 0 参与加减；费率(float)经 BigDecimal.valueOf 转换。
 */
public class BigDecimalUtil {

	public static BigDecimal newBigDecimal(String value) {
		return new BigDecimal(value);
	}

	/**
	 * Copying through toString keeps the scale, so 5.00 stays 5.00.
	 */
	public static BigDecimal newBigDecimal(BigDecimal value) {
		return new BigDecimal(value.toString());
	}

	public static BigDecimal add(BigDecimal a, BigDecimal b) {
		return zeroIfNull(a).add(zeroIfNull(b));
	}

	public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
		return zeroIfNull(a).subtract(zeroIfNull(b));
	}

	public static BigDecimal multiply(BigDecimal a, float rate) {
		return a.multiply(BigDecimal.valueOf(rate));
	}

	public static int compareTo(BigDecimal a, BigDecimal b) {
		return a.compareTo(b);
	}

	public static int compareTo(BigDecimal a, String b) {
		return a.compareTo(new BigDecimal(b));
	}

	public static int compareTo(BigDecimal a, int b) {
		return a.compareTo(BigDecimal.valueOf(b));
	}

	private static BigDecimal zeroIfNull(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}
