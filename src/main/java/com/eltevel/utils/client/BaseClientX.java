/*
 * Loads a client's properties once from a URL at construction. It then hands out memcached clients
 * built from each pool's memcached.<pool> server list, with one client per distinct list shared by
 * all instances.
 */
package com.eltevel.utils.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.io.IOUtils;

/**
 * 客户端基类：addr为配置文件的URL（file:或http:），含api.url.*与每个缓存池的memcached.<pool>=host:port列表
 */
public class BaseClientX {
	/**
	 * Keyed by the server list string, not the pool name, so two pools with identical lists share
	 * one client; access is guarded by synchronizing on the map itself.
	 */
	private static final Map<String, MemcachedClient> MEMCACHED_CLIENTS = new HashMap<String, MemcachedClient>();

	private final Properties props = new Properties();

	public BaseClientX(String addr) {
		InputStream in = null;
		try {
			in = new URL(addr).openStream();
			props.load(in);
		} catch (IOException e) {
			// A load failure throws from the constructor, so no instance exists without its config
			// read.
			throw new IllegalArgumentException("can not load client config " + addr, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public String getPropValue(String key) {
		return props.getProperty(key);
	}

	/**
	 * 缓存池的客户端，同一服务器列表只建一次
	 */
	public MemcachedClient getMemCacheClient(String pool) {
		String servers = getPropValue("memcached." + pool);
		if (servers == null) {
			throw new IllegalArgumentException("no memcached servers for pool " + pool);
		}
		synchronized (MEMCACHED_CLIENTS) {
			MemcachedClient client = MEMCACHED_CLIENTS.get(servers);
			if (client == null) {
				try {
					client = new XMemcachedClientBuilder(AddrUtil.getAddresses(servers)).build();
				} catch (IOException e) {
					throw new IllegalStateException("can not connect memcached " + servers, e);
				}
				MEMCACHED_CLIENTS.put(servers, client);
			}
			return client;
		}
	}
}
