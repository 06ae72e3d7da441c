/*
 * Reports whether the current host is a www test machine by matching its host name against three
 * fixed prefixes.
 */
package com.eltevel.itemviewsrv.common;

import com.eltevel.utils.web.WebTool;

/**
 * 系统所用工具类
 */
public class Tool{
	/**
	 * www是否为测试环境，用于判断资源在哪套环境
	 */
	public static boolean isWwwTest() {
		return WebTool.hostNameStartsWith("online-test2")
				|| WebTool.hostNameStartsWith("wwwtest")
				|| WebTool.hostNameStartsWith("a01.istat");
	}
}
