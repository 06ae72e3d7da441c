/*
 * Adds a getter that wraps the shared memcached client from BaseClientX in a new
 * MemcachedClientAdapter on each call.
 */
package com.eltevel.utils.client;

/**
 * 以MemcachedClientAdapter访问缓存池的客户端基类，配置同BaseClientX
 */
public class BaseClient extends BaseClientX {

	public BaseClient(String addr) {
		super(addr);
	}

	public MemcachedClientAdapter getMemCacheClientAdapter(String pool) {
		return new MemcachedClientAdapter(getMemCacheClient(pool));
	}
}
