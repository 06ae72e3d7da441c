/*
 * Runs delayed tasks on a shared five-thread scheduled pool and caps the waiting queue near 200000
 * tasks.
 */
package com.eltevel.itemviewsrv.tool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduleThreadPool {
	private static ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(5);
	public static void schedule(Runnable command, long delay, TimeUnit unit)
	{
		// Over the cap, the head of the queue (the task due soonest) is removed and never runs.
		if ( scheduledPool.getQueue().size() > 200000 )
			scheduledPool.getQueue().remove(scheduledPool.getQueue().peek());
		scheduledPool.schedule(command, delay, unit);
	}
	
	public static int getActiveCount()
	{
		return scheduledPool.getActiveCount();
	}
	
	public static int getQueueSize()
	{
		return scheduledPool.getQueue().size();
	}
}
