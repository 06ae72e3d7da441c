/*
 * Divides with HALF_UP rounding to scale digits, so 2/3 at scale 2 gives 0.67, and returns zero
 * for a zero divisor instead of throwing.
 */
package com.eltevel.utils.math;

import java.math.BigDecimal;

/**
 * BigDecimal运算
 */
public class BigDecimalUtils {
	/**
	 * 四舍五入保留scale位小数的除法，除数为0时返回0
	 */
	public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor, int scale) {
		if (divisor.signum() == 0) {
			return BigDecimal.ZERO;
		}
		return dividend.divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
	}
}
