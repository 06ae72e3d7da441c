/*
 * Shared Jackson mapper that reads JSON into a class while skipping unknown properties, and writes
 * objects as JSON strings.
 */
package com.eltevel.utils.json;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON读写，忽略未知属性
 */
public class JsonTool {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		// Set in the static block so it applies before any read.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T readValue(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			// Parse errors become an unchecked IllegalArgumentException carrying the offending
			// input.
			throw new IllegalArgumentException("转换字符串" + json + "成json对象异常", e);
		}
	}

	public static String writeValueAsString(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
