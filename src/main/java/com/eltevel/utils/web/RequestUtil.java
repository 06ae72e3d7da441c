/*
 * Finds the client address of a servlet request, preferring the proxy header over the socket's
 * remote address.
 */
package com.eltevel.utils.web;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 请求工具类
 */
public class RequestUtil {
	/**
	 * 客户端IP：经代理时取X-Forwarded-For的第一个地址
	 */
	public static String getIP(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (StringUtils.isNotBlank(forwarded)) {
			// A header that holds no comma is returned whole, trimmed.
			return StringUtils.substringBefore(forwarded, ",").trim();
		}
		return request.getRemoteAddr();
	}
}
