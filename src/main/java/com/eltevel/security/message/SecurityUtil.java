/*
 * Reads integer switch N from key security.switch.N of the cached constants.properties; a missing,
 * empty or non-numeric value yields 0.
 */
package com.eltevel.security.message;

import com.eltevel.utils.conf.ConfLoad;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 安全开关，取自constants.properties的security.switch.<编号>，未设置为0
 */
public class SecurityUtil {
	public static int getRedTudou(int switchNo) {
		String value = ConfLoad.getInstance("constants.properties").getProperty("security.switch." + switchNo);
		return NumberUtils.toInt(value, 0);
	}
}
