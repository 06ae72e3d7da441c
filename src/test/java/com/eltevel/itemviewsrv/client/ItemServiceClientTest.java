/*
 * Checks the older ItemServiceClient, set up by hand with ItemApiStub URLs, and the Utility HTTP
 * reader against the shared ServiceFixture.
 */
package com.eltevel.itemviewsrv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.tool.Utility;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ItemServiceClientTest {

	@Test
	public void deprecatedClientReadsItemsFromTheApi() throws Exception {
		ServiceFixture fixture = ServiceFixture.get();
		ItemServiceClient client = new ItemServiceClient();
		client.setApp("test");
		client.setItemURL(fixture.url("/item/single"));
		client.setMulItemURL(fixture.url("/item/multi"));
		Item item = client.getItemById(1);
		assertEquals("春天的故事", item.getTitle());
		assertEquals("视频", item.getMediatype());
		assertEquals("02:05", item.getFormatTotalTime());
		assertNull(client.getItemById(999));
		assertNull(client.getItemById(0));
		// The comma-separated form drops missing ids, so 1,2,999 yields two items with 2 second. A
		// null string gives null.
		List<Item> items = client.getItemsByIds("1,2,999");
		assertEquals(2, items.size());
		assertEquals("夜曲", items.get(1).getTitle());
		assertEquals("夜曲", client.getItemsByIdList(Arrays.asList(2)).get(0).getTitle());
		assertNull(client.getItemsByIds(null));
	}

	@Test
	public void httpContentIsReadOrNull() throws Exception {
		assertTrue(Utility.getHttpContent(ServiceFixture.get().url("/item/banChecked")).contains("\"status\":1"));
		// An unreachable address yields null rather than an exception.
		assertNull(Utility.getHttpContent("http://127.0.0.1:1/"));
	}
}
