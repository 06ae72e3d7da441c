/*
 * Checks three groups of static helpers from the tool package: the per-address access counter with
 * its black and white lists, the fixed address ranges, and the conversions between dotted
 * addresses and int or long values. IpActChecker keeps its counts and lists in static state across
 * calls, so the first test relies on the order of its steps.
 */
package com.eltevel.itemviewsrv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpTest {

	@Test
	public void ipCheckCountsAccessesThenBlackListsUntilRemoved() {
		String ip = "198.51.100.7";
		// With a limit of 2 the test expects the first three calls to pass and the fourth to fail,
		// and that fourth call puts the address on the black list.
		for (int i = 0; i < 3; i++) {
			assertTrue(IpActChecker.ipCheck(ip, 2));
		}
		assertFalse(IpActChecker.ipCheck(ip, 2));
		assertTrue(IpActChecker.showBlackIps().contains(ip + "<br/>"));
		IpActChecker.removeBlackIp(ip);
		assertFalse(IpActChecker.showBlackIps().contains(ip));
		// The count survives removal from the black list: only the white list lets the address
		// through, and once it is off the white list the next check fails again.
		IpActChecker.addWhiteIp(ip);
		assertTrue(IpActChecker.ipCheck(ip, 2));
		IpActChecker.removeWhiteIp(ip);
		assertFalse(IpActChecker.ipCheck(ip, 2));
		// A limit of 0 still passes a fresh address on its first call, and the one-argument check
		// refuses a null address.
		assertTrue(IpActChecker.ipCheck("203.0.113.1", 0));
		assertFalse(IpActChecker.ipCheck(null));
	}

	@Test
	public void ipRangesHoldTheirFirstAndLastAddressOnly() {
		// Each range holds both its first and its last address; the other cases step one address
		// past either end.
		assertFalse(IpSeqUtils.isWuhan("113.57.216.127"));
		assertTrue(IpSeqUtils.isWuhan("113.57.216.128"));
		assertTrue(IpSeqUtils.isWuhan("113.57.216.255"));
		assertFalse(IpSeqUtils.isWuhan("113.57.217.0"));
		assertTrue(IpSeqUtils.isBeijing("59.66.255.255"));
		assertFalse(IpSeqUtils.isBeijing("59.67.0.0"));
		assertTrue(IpSeqUtils.isCanada("24.114.0.0"));
		assertFalse(IpSeqUtils.isCanada("24.115.0.0"));
		assertFalse(IpSeqUtils.isCanada("115.24.128.3"));
		assertFalse(IpSeqUtils.isCanada("0.0.0.0"));
	}

	@Test
	public void ipConvertsToIntAndLongAndBack() {
		// All-ones octets overflow int to -1, while ip2long and int2long read the same 32 bits as
		// unsigned, giving 2^32 - 1.
		assertEquals(-1, Utility.ipToInt("255.255.255.255"));
		assertEquals(4294967295L, Utility.ip2long("255.255.255.255"));
		assertEquals(4294967295L, Utility.int2long(-1));
		// The octets 10, 1, 2, 3 give 10*16777216 + 1*65536 + 2*256 + 3 = 167838211, and long2ip
		// turns that number back into the dotted form.
		assertEquals(167838211L, Utility.ip2long("10.1.2.3"));
		assertEquals("10.1.2.3", Utility.long2ip(167838211L));
	}
}
