/*
 * Delayed queue entry for an item id that becomes due a fixed number of nanoseconds after
 * construction. takeDueItemIds drains a DelayQueue of these in batches of everything that is due
 * at once.
 */
package com.eltevel.itemviewsrv.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 延迟队列中的待重新加载的item，从创建起延迟delayNanos纳秒到期（times为调用方传入的次数，不参与排序）
 */
public class ItemDelayed implements Delayed {
	private final int itemId;
	private final long expireNanos;

	public ItemDelayed(int itemId, int times, long delayNanos) {
		this.itemId = itemId;
		this.expireNanos = System.nanoTime() + delayNanos;
	}

	public int getItemId() {
		return itemId;
	}

	/**
	 * 等到有item到期，取出此时一起到期的所有item的id
	 */
	public static List<Integer> takeDueItemIds(DelayQueue<ItemDelayed> queue) throws InterruptedException {
		List<Integer> itemIds = new ArrayList<Integer>();
		itemIds.add(queue.take().getItemId());
		ItemDelayed due;
		// poll returns null while the head is not yet due, so the loop collects only entries
		// already expired; the list is never empty because take blocked for the first one.
		while ((due = queue.poll()) != null) {
			itemIds.add(due.getItemId());
		}
		return itemIds;
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(expireNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
	}

	@Override
	public int compareTo(Delayed other) {
		long diff = getDelay(TimeUnit.NANOSECONDS) - other.getDelay(TimeUnit.NANOSECONDS);
		// Compares signs instead of casting diff to int, which would overflow for delays more than
		// about 2.1 seconds apart.
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}
}
