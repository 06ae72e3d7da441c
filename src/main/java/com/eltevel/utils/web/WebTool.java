/*
 * Reports whether the local host name starts with a prefix, and returns false when the local host
 * name cannot be resolved.
 */
package com.eltevel.utils.web;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 主机相关工具
 */
public class WebTool {
	/**
	 * 本机主机名是否以prefix开头
	 */
	public static boolean hostNameStartsWith(String prefix) {
		try {
			return InetAddress.getLocalHost().getHostName().startsWith(prefix);
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
