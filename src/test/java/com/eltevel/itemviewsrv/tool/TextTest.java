/*
 * Each loop runs the same assertions against both classes, picking the class with the tva flag, so
 * the two copies of every helper must give equal results. HttpServletRequest is faked with a
 * dynamic proxy that answers only parameters and headers. The md5 test rebuilds an ItemSeg key
 * from its parts, and the word check calls the HTTP service that ServiceFixture runs.
 */
package com.eltevel.itemviewsrv.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.itemviewsrv.client.ServiceFixture;
import com.eltevel.itemviewsrv.model.ItemSeg;
import com.eltevel.tva.common.SystemUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.junit.Test;

/**
 * The text, time and address helpers, which Utility (itemviewsrv) and SystemUtils (tva) each hold.
 */
public class TextTest {

	@Test
	@SuppressWarnings("unchecked")
	public void textTimeAndAddressHelpers() {
		String link = "<a target='_blank' href='http://tag.example/%E6%98%A5'>春</a>"
				+ "<a target='_blank' href='http://tag.example/a%26b'>a&amp;b</a>";
		// GregorianCalendar months start at zero, so month 5 is formatted as 06 below.
		Date date = new GregorianCalendar(2011, 5, 20, 13, 30, 40).getTime();
		for (boolean tva : new boolean[] { false, true }) {
			// 3665000 ms is 3665 s, or 1 h 1 min 5 s, which is shown with an unpadded hour; 9000
			// ms is 9 s with no hour part, so it shows only two-digit minutes and seconds.
			assertEquals("1:01:05", tva ? SystemUtils.getTime(3665000) : Utility.getTime(3665000));
			assertEquals("00:09", tva ? SystemUtils.getTime(9000) : Utility.getTime(9000));
			assertEquals("&lt;b&gt;&amp;&quot;", tva ? SystemUtils.htmlSpecialReplace("<b>&\"") : Utility.htmlSpecialReplace("<b>&\""));
			assertEquals("&lt;x&gt;", tva ? SystemUtils.xmlSpecialReplace("<x>") : Utility.xmlSpecialReplace("<x>"));
			assertEquals("", tva ? SystemUtils.htmlSpecialReplace(null) : Utility.htmlSpecialReplace(null));
			// Each comma-separated tag becomes its own link: the href carries the URL-encoded tag
			// (UTF-8 bytes, with & as %26) and the link text carries the HTML-escaped tag.
			assertEquals(link, tva ? SystemUtils.getLocationHref("http://tag.example/", "春,a&b")
					: Utility.getLocationHref("http://tag.example/", "春,a&b"));
			// Only the host of each tcp URI inside the failover list is kept, without scheme or
			// port; a null URL gives an empty list, not null.
			assertEquals(Arrays.asList("mq1.example", "mq2.example"),
					tva ? SystemUtils.getMQIp("failover:(tcp://mq1.example:61616,tcp://mq2.example:61616)")
							: Utility.getMQIp("failover:(tcp://mq1.example:61616,tcp://mq2.example:61616)"));
			assertTrue((tva ? SystemUtils.getMQIp(null) : Utility.getMQIp(null)).isEmpty());
			assertEquals("20110620133040", tva ? SystemUtils.getDateTime(date) : Utility.getDateTime(date));
			assertEquals("2011-06-20", tva ? SystemUtils.getDate(date) : Utility.getDate(date));
			assertEquals("2011 06 20 13 30 40", tva ? SystemUtils.getPubDate(date) : Utility.getPubDate(date));
			assertEquals("2011-06-20 13:30:40", tva ? SystemUtils.getRealDateTime(date) : Utility.getRealDateTime(date));
			// The string is trimmed before parsing, a string that is not a number gives 0, and a
			// Long is narrowed to int.
			assertEquals(7, tva ? SystemUtils.getMemValue(" 7 ") : Utility.getMemValue(" 7 "));
			assertEquals(0, tva ? SystemUtils.getMemValue("x") : Utility.getMemValue("x"));
			assertEquals(8, tva ? SystemUtils.getMemValue(8L) : Utility.getMemValue(8L));
			JSONObject json = new JSONObject();
			json.put("n", 3L);
			json.put("s", 4);
			// The stored Long 3 is narrowed to int, and a missing key gives the supplied default;
			// getJSONString turns the Integer 4 into text and gives null for a missing key.
			assertEquals(3, tva ? SystemUtils.getJSONIntProp(json, "n") : Utility.getJSONIntProp(json, "n"));
			assertEquals(-1, tva ? SystemUtils.getJSONIntProp(json, "none", -1) : Utility.getJSONIntProp(json, "none", -1));
			assertEquals("4", tva ? SystemUtils.getJSONString(json, "s") : Utility.getJSONString(json, "s"));
			assertNull(tva ? SystemUtils.getJSONString(json, "none") : Utility.getJSONString(json, "none"));
			Integer[] values = { 1, 2, 3 };
			// The end index is clamped to the length, so 9 becomes 3 and elements 1 and 2 come
			// back; a start equal to the length gives null rather than an empty array.
			assertArrayEquals(new Integer[] { 2, 3 }, tva ? SystemUtils.safeSubArray(values, 1, 9) : Utility.safeSubArray(values, 1, 9));
			assertNull(tva ? SystemUtils.safeSubArray(values, 3, 4) : Utility.safeSubArray(values, 3, 4));
		}
		// Leading zeros are accepted, while a letter or an empty string is refused.
		assertTrue(Utility.isNum("0123"));
		assertTrue(!Utility.isNum("12a") && !Utility.isNum(""));
	}

	/** A request that carries only a jsoncallback parameter and an X-Forwarded-For address. */
	private static HttpServletRequest request(final String callback, final String ip) {
		// Whatever name is asked for, every getParameter call returns the callback and every
		// getHeader call returns the address; every other method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(TextTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getParameter".equals(method.getName()) ? callback
								: "getHeader".equals(method.getName()) ? ip : null;
					}
				});
	}

	@Test
	public void jsonCallBackTakesPlainNamesAndInsideIsPrivateAddresses() {
		HttpServletRequest plain = request("cb.done", "192.168.1.5");
		HttpServletRequest script = request("alert(1)", "192.0.2.5");
		for (boolean tva : new boolean[] { false, true }) {
			// A dotted name passes unchanged, while a name with parentheses gives an empty string,
			// so no callback wraps the answer.
			assertEquals("cb.done", tva ? SystemUtils.getJsonCallBack(plain) : Utility.getJsonCallBack(plain));
			assertEquals("", tva ? SystemUtils.getJsonCallBack(script) : Utility.getJsonCallBack(script));
		}
		// The forwarded private-range address counts as inside and the other one does not.
		assertTrue(SystemUtils.isFromInside(plain));
		assertFalse(SystemUtils.isFromInside(script));
	}

	@Test
	public void md5AndTdKey() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemUtils.md5("abc"));
		ItemSeg seg = new ItemSeg();
		seg.setItemID(1);
		seg.setXid("x");
		seg.setBaseUrl("/b");
		// The key is 00, then 8 hex digits of the current epoch seconds, then 24 hex digits of a
		// digest, for 34 characters in all.
		String key = seg.getTdKey();
		assertTrue(key, key.matches("00[0-9a-f]{32}"));
		long seconds = Long.parseLong(key.substring(2, 10), 16);
		// The seconds must lie within 5 of the clock, which shows that the key is stamped at
		// creation time.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
		String signed = key.substring(2, 10) + "_0000000000000001_x_/b_00000000_0000000000000000_TD_KEY_TOKEN_PLACEHOLDER_";
		// The signed text joins the hex seconds with the 16-digit padded item id, xid and base
		// URL, and the key keeps only the last 24 of the 32 hex digits of its md5.
		assertEquals(SystemUtils.md5(signed).substring(8), key.substring(10));
	}

	@Test
	public void wordCheckAsksTheService() throws Exception {
		String url = ServiceFixture.get().url("/wordcheck");
		// The service gives 1 when the text holds a banned word and 0 otherwise. The texts with &
		// and % can only give 1 if they arrive whole, so they must be URL-encoded when sent, and
		// null is passed in the optional arguments.
		assertEquals("0", Utility.wordCheck(url, "app", "5", "1.2.3.4", "春天的故事"));
		assertEquals("1", Utility.wordCheck(url, "app", "0", null, "网上赌博"));
		assertEquals("0", SystemUtils.wordCheck(url, "app", null, "1.2.3.4", "hello"));
		assertEquals("1", SystemUtils.getWordCheckedResult(url, "app", "5", "no spam", "1.2.3.4"));
		assertEquals("1", Utility.wordCheck(url, "app", "5", "1.2.3.4", "AT&T 网上赌博"));
		assertEquals("1", SystemUtils.wordCheck(url, "app", "5", "1.2.3.4", "100% 网上赌博"));
	}
}
