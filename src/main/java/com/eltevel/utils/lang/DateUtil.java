/*
 * Formats a date with a SimpleDateFormat-style pattern in the default time zone.
 */
package com.eltevel.utils.lang;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 日期工具类
 */
public class DateUtil {
	public static String dateToString(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}
}
