/*
 * Renders a throwable's full stack trace, including its causes, as one string.
 */
package com.eltevel.utils.lang;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * 字符串工具类
 */
public class StrUtils {
	/**
	 * 异常堆栈转为字符串
	 */
	public static String ex2Str(Throwable e) {
		return ExceptionUtils.getFullStackTrace(e);
	}
}
