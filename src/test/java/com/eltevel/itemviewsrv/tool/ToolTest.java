/*
 * Checks the item security switch, CharStream's reading by characters and by display bytes, and
 * that a delayed task waits in the shared scheduled pool before it runs.
 */
package com.eltevel.itemviewsrv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.security.message.SecurityUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ToolTest {

	@Test
	public void itemSecurityFollowsSwitch102() {
		assertTrue(Utility.isItemSecurity());
		assertEquals(0, SecurityUtil.getRedTudou(7));
	}

	@Test
	public void charStreamReadsByCharsAndByBytes() {
		CharStream stream = new CharStream("汉字ab中");
		// A wide character counts 2 bytes, and a character that crosses the limit is still taken:
		// the two characters come to 4 bytes, more than 3, yet both are returned.
		assertEquals("汉字", stream.readByBytes(3));
		assertEquals("ab", stream.readByBytes(2));
		assertEquals('中', stream.read());
		// At the end, read() gives 0xFFFF, which is char -1, and read(5) gives null, while a fresh
		// stream asked for more characters than it holds returns what there is.
		assertEquals(0xFFFF, stream.read());
		assertNull(stream.read(5));
		// subString indexes the whole text no matter how far the stream has read, and the
		// full-width letter counts 2 bytes where é and the newline count 1.
		assertEquals("字a", stream.subString(1, 3));
		assertEquals(2, stream.getCharByteLength('Ａ'));
		assertEquals(1, stream.getCharByteLength('é'));
		assertEquals(1, stream.getCharByteLength('\n'));
		assertEquals("ab", new CharStream("ab").read(5));
	}

	@Test
	public void scheduledTaskWaitsInQueueThenRuns() throws InterruptedException {
		final CountDownLatch ran = new CountDownLatch(1);
		ScheduleThreadPool.schedule(new Runnable() {
			public void run() {
				ran.countDown();
			}
		}, 200, TimeUnit.MILLISECONDS);
		// It is checked before the 200 ms delay ends, so the task must still be in the queue.
		assertTrue(ScheduleThreadPool.getQueueSize() >= 1);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(ScheduleThreadPool.getActiveCount() >= 0);
	}
}
