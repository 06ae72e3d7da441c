/*
 * Checks that a string is non-null and longer than zero characters; whitespace-only strings count
 * as non-empty.
 */
package com.eltevel.cms.util;

import org.apache.commons.lang.StringUtils;

public class StringUtil {
	public static boolean isNotEmpty(String value) {
		return StringUtils.isNotEmpty(value);
	}
}
