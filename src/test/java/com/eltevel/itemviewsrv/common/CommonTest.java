/*
 * Unit checks for the common helpers: the JSON envelopes of JSONResultUtils with their system
 * codes, the JSON arrays it builds, and AppConstant's expiry dates, keys and settings.
 */
package com.eltevel.itemviewsrv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class CommonTest {

	@Test
	@SuppressWarnings("unchecked")
	public void resultEnvelopesCarrySystemCode() {
		JSONObject data = new JSONObject();
		data.put("a", 1L);
		// When json-simple parses JSON, whole numbers come back as Long, hence 1L, 0L and -1L for
		// success, error and exception.
		JSONObject ok = (JSONObject) JSONValue.parse(JSONResultUtils.getResult(data));
		assertEquals(1L, ok.get("system"));
		assertEquals(data, ok.get("result"));
		JSONObject error = (JSONObject) JSONValue.parse(JSONResultUtils.getErrorResult(data));
		assertEquals(0L, error.get("system"));
		assertEquals(data, error.get("error"));
		JSONObject exception = (JSONObject) JSONValue.parse(JSONResultUtils.getExceptionResult(new Exception("boom")));
		assertEquals(-1L, exception.get("system"));
		assertTrue(((String) exception.get("exception")).contains("boom"));
	}

	@Test
	public void resultArraySkipsNullsAndEmptyInput() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("k", 2);
		// A map becomes one object per entry, nulls in a list are dropped, and empty or null input
		// gives an empty array.
		assertEquals("[{\"k\":2}]", JSONResultUtils.getResultJSONArray(map).toJSONString());
		JSONArray list = JSONResultUtils.getResultJSONArray(Arrays.asList("a", null, "b"));
		assertEquals(Arrays.asList("a", "b"), list);
		assertTrue(JSONResultUtils.getResultJSONArray(Collections.<String, Integer> emptyMap()).isEmpty());
		assertTrue(JSONResultUtils.getResultJSONArray((java.util.List<String>) null).isEmpty());
	}

	@Test
	public void constantsGiveExpiryDatesKeysAndSettings() {
		long week = AppConstant.MEMCACHED_KEY_EXPIEREDATE.getTime();
		for (int i = 0; i < 100; i++) {
			Date date = AppConstant.getRandomExpireDate();
			// Each random expiry must fall within the 48 hours that start at
			// MEMCACHED_KEY_EXPIEREDATE; 100 draws make an out-of-range value likely to show up.
			assertTrue(date.getTime() >= week && date.getTime() < week + 48 * 3600 * 1000L);
		}
		assertEquals("item_p_5", AppConstant.getPlayNumKey(5));
		assertEquals("item_v_5", AppConstant.getFavorNumKey(5));
		assertEquals("1", AppConstant.getConstants("security.switch.102"));
		// The settings of both AppConstant classes are expected to return the same value for this
		// key.
		assertEquals("1", com.eltevel.tva.common.AppConstant.CONFLOAD.getProperty("security.switch.102"));
		assertFalse(Tool.isWwwTest());
	}

	@Test(expected = MissingResourceException.class)
	public void unknownConstantIsRefused() {
		// An absent key throws MissingResourceException rather than returning null.
		AppConstant.getConstants("no.such.key");
	}
}
