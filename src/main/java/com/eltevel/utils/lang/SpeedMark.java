/*
 * Starts timing at construction and accumulates a count. The info string reports the count and the
 * milliseconds elapsed since construction, without resetting either.
 */
package com.eltevel.utils.lang;

/**
 * 计时：记录次数与耗时
 */
public class SpeedMark {
	private final long startTime = System.currentTimeMillis();
	private long count;

	public void addCount(int count) {
		this.count += count;
	}

	public String setStopAndGetInfo() {
		long cost = System.currentTimeMillis() - startTime;
		return "count:" + count + ", cost:" + cost + "ms";
	}
}
