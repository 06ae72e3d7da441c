/*
 * Wraps a memcached client so that get, multi-get and delete each catch any exception, log it, and
 * return null, an empty map or false. To callers, a failure therefore looks the same as a miss.
 */
package com.eltevel.utils.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;

import org.apache.log4j.Logger;

/**
 * xmemcached客户端的包装：出错时按未命中处理，不抛受检异常
 */
public class MemcachedClientAdapter {
	private static final Logger logger = Logger.getLogger(MemcachedClientAdapter.class);

	private final MemcachedClient client;

	public MemcachedClientAdapter(MemcachedClient client) {
		this.client = client;
	}

	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			logger.error("memcached get " + key, e);
			return null;
		}
	}

	/**
	 * 批量取，跳过为null的key
	 */
	public Map<String, Object> getMulti(String[] keys) {
		List<String> keyList = new ArrayList<String>();
		for (String key : keys) {
			if (key != null) {
				keyList.add(key);
			}
		}
		// A key array that is empty or all null returns an empty map without contacting the
		// server.
		if (keyList.isEmpty()) {
			return new HashMap<String, Object>();
		}
		try {
			Map<String, Object> result = client.get(keyList);
			// Callers always get a map, never null; on failure it is a fresh empty one.
			return result == null ? new HashMap<String, Object>() : result;
		} catch (Exception e) {
			logger.error("memcached getMulti " + keyList, e);
			return new HashMap<String, Object>();
		}
	}

	public boolean delete(String key) {
		try {
			return client.delete(key);
		} catch (Exception e) {
			logger.error("memcached delete " + key, e);
			return false;
		}
	}
}
