/*
 * Escapes HTML special characters such as < and & into entity references.
 */
package com.eltevel.utils.text;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 转义工具
 */
public class EscapeUtil {
	public static String escapeHTML(String value) {
		return StringEscapeUtils.escapeHtml(value);
	}
}
