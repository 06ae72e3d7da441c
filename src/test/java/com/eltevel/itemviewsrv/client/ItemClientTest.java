/*
 * Parameterized JUnit suite that runs every test once for each client in CLIENTS, ItemAPIClient
 * and ItemAPIClientX. Both clients are built from the config file written by ServiceFixture, so
 * they face the same memcached process and ItemApiStub server. Tests call the shared Client
 * interface through a reflective proxy, while the fixture's own MemcachedClient reads and rewrites
 * cache entries directly to tell cache hits from API calls. Each test starts from an empty cache.
 * Tests that need methods only one client has either skip through an assumption or branch on the
 * target's class.
 */
package com.eltevel.itemviewsrv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.model.ItemSeg;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The clients' calls, each run through ItemAPIClient and through ItemAPIClientX, against a real memcached and the
 * item API stand-in.
 */
@RunWith(Parameterized.class)
public class ItemClientTest {

	/** what both clients offer, called on either through a proxy */
	public interface Client {
		/**
		 * Each method must match a public method of both clients by name and parameter types,
		 * because the proxy finds it with getMethod. A method that one client lacks fails with
		 * NoSuchMethodException only when it is called, not at compile time.
		 */
		void setApp(String app);
		Item getItemById(int iid);
		Item getJsonItemById(int iid);
		List<Item> getItemsByIds(List<Integer> itemIds);
		List<Item> getJsonItemsByIds(List<Integer> itemIds);
		Map<Integer, Item> getJsonItemsMapByIds(Collection<Integer> itemIds);
		Item getCachedItemById(int iid);
		List<Item> getItemsByIdsFromCache(Collection<Integer> itemIds);
		Map<Integer, Item> getItemsMapByIdsFromCache(Collection<Integer> itemIds);
		Map<Integer, Item> getDelayItemsMapByIds(Collection<Integer> itemIds);
		boolean deleteItemCache(int itemId);
		boolean deletePlayTimesCache(int itemId);
		int getCommentCountByItemId(int itemId);
		int getDigCountByItemId(int itemId);
		boolean voteYourScore(int itemId, int mark);
		String updateItemInfo(Item item);
		String getItemPassword(int itemId);
		String checkItem(int itemId, int checkValue);
		boolean safeCheck();
		String getItemSegJson(int iid);
		String getItemSegJson(int iid, String playType);
		Map<Integer, String> getMultiItemSegJson(Collection<Integer> itemIds);
		List<ItemSeg> getItemSegs(int iid);
		List<ItemSeg> getItemSegs(int iid, int playType);
		String getItemPlayTypes(int iid);
		Map<Integer, Long> getItemPlayTypeAndSize(int iid);
		Map<String, String> getItemSegJsonWithOutMP4(int iid);
		Map<Integer, Map<String, String>> getMultiItemSegJsonWithOutMP4(Collection<Integer> itemIds);
		String getItemPicUrl(int iid, String pf);
		Map<Integer, String> getItemPicUrl(Collection<Integer> iids, String pf);
		Map<String, String> getItemPicUrl(int iid, Collection<String> pfs);
		Map<Integer, Map<String, String>> getMultiItemPicUrls(Collection<Integer> iids, Collection<String> pfs);
	}

	/**
	 * Shared by name between the static parameters method and the constructor, since JUnit hands
	 * each test instance only the name string. LinkedHashMap keeps ItemAPIClient first in the run
	 * order.
	 */
	private static final Map<String, Object> CLIENTS = new LinkedHashMap<String, Object>();

	@Parameters(name = "{0}")
	public static Collection<Object[]> clients() throws Exception {
		// Both clients are built once here, and the same object serves every test of its run.
		ServiceFixture fixture = ServiceFixture.get();
		CLIENTS.put("ItemAPIClient", new ItemAPIClient(fixture.configUrl));
		CLIENTS.put("ItemAPIClientX", new ItemAPIClientX(fixture.configUrl));
		List<Object[]> result = new ArrayList<Object[]>();
		for (String name : CLIENTS.keySet()) {
			result.add(new Object[] { name });
		}
		return result;
	}

	private final Object target;
	private final Client client;
	private final ServiceFixture fixture;

	public ItemClientTest(String name) throws Exception {
		target = CLIENTS.get(name);
		fixture = ServiceFixture.get();
		client = (Client) Proxy.newProxyInstance(Client.class.getClassLoader(), new Class<?>[] { Client.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// Primitive parameters must be declared int on the clients too, since
							// the lookup uses the interface method's exact parameter types.
							return target.getClass().getMethod(method.getName(), method.getParameterTypes())
									.invoke(target, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper, so tests see the client's own
							// exception type.
							throw e.getCause();
						}
					}
				});
		client.setApp("test");
	}

	@Before
	public void emptyCache() throws Exception {
		fixture.memcached.flushAll();
	}

	private ItemAPIClient itemAPIClientOnly() {
		// An assumption rather than an assertion, so under ItemAPIClientX the test is reported as
		// skipped, not failed.
		assumeTrue(target instanceof ItemAPIClient);
		return (ItemAPIClient) target;
	}

	@Test
	public void itemLookupMissesToTheApiThenHitsTheCache() throws Exception {
		Item item = client.getItemById(1);
		assertEquals("春天的故事", item.getTitle());
		assertEquals("视频", item.getMediatype());
		assertEquals("02:05", item.getFormatTotalTime());
		assertEquals(5, item.getFormatRatingavg());
		// The first lookup stored JSON under iid_json_1. Rewriting its title to cached proves that
		// later reads come from the cache and not from the API.
		String cached = fixture.memcached.get("iid_json_1");
		fixture.memcached.set("iid_json_1", 0, cached.replace("春天的故事", "cached"));
		assertEquals("cached", client.getJsonItemById(1).getTitle());
		assertNull(client.getItemById(999));
		// A miss returns null and stores the marker string NULL under the item's key.
		assertEquals("NULL", fixture.memcached.get("iid_json_999"));
		assertNull(client.getItemById(0));
		// The list keeps the requested order and length: id 1 comes from the altered cache, 2
		// comes from the API, and 1000 is null.
		List<Item> items = client.getJsonItemsByIds(Arrays.asList(1, 2, 1000));
		assertEquals("cached", items.get(0).getTitle());
		assertEquals("音频", items.get(1).getMediatype());
		assertNull(items.get(2));
		assertEquals("夜曲", client.getItemsByIds(Arrays.asList(2)).get(0).getTitle());
		// Map keys follow the order of the requested ids, here 2 then 1.
		assertEquals(Arrays.asList(2, 1), new ArrayList<Integer>(client.getJsonItemsMapByIds(Arrays.asList(2, 1)).keySet()));
		assertEquals("cached", client.getJsonItemsMapByIds(Arrays.asList(1, 998)).get(1).getTitle());
	}

	@Test
	public void objectCacheIsFilledThroughTheApi() throws Exception {
		// The object cache stays empty until a FromCache call has loaded item 1 and stored an Item
		// object under iid_1.
		assertNull(client.getCachedItemById(1));
		List<Item> items = client.getItemsByIdsFromCache(Arrays.asList(1, 999));
		assertEquals("春天的故事", items.get(0).getTitle());
		assertNull(items.get(1));
		assertTrue(fixture.memcached.get("iid_1") instanceof Item);
		assertEquals("视频", client.getCachedItemById(1).getMediatype());
		assertNull(client.getCachedItemById(999));
		assertNull(client.getCachedItemById(0));
		// The map form leaves out ids that have no item, so only 2 remains as a key.
		assertEquals(Collections.singleton(2), client.getItemsMapByIdsFromCache(Arrays.asList(2, 999)).keySet());
	}

	@Test
	public void delayedLookupAnswersTheCacheAndReloadsMissesLater() throws Exception {
		client.getItemById(1);
		// Only the cached id is answered at once; id 2 is expected to reach the cache afterwards.
		assertEquals(Collections.singleton(1), client.getDelayItemsMapByIds(Arrays.asList(1, 2)).keySet());
		// Polls every 100 ms for up to 50 rounds, about five seconds. A timeout does not fail
		// here; the next assertion does.
		for (int i = 0; i < 50 && fixture.memcached.get("iid_json_2") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(client.getDelayItemsMapByIds(Arrays.asList(1, 2)).keySet()));
	}

	@Test
	public void cacheEntriesAreEvicted() throws Exception {
		client.getItemsByIdsFromCache(Arrays.asList(1));
		client.getItemById(1);
		fixture.memcached.set("item_his_pt_1", 0, "7");
		assertTrue(client.deleteItemCache(1));
		assertNull(fixture.memcached.get("iid_1"));
		// Only ItemAPIClient is expected to drop the JSON entry as well.
		if (target instanceof ItemAPIClient) {
			assertNull(fixture.memcached.get("iid_json_1"));
		}
		assertTrue(client.deletePlayTimesCache(1));
		assertNull(fixture.memcached.get("item_his_pt_1"));
	}

	@Test
	public void playCountsComeFromTheCacheElseTheApi() throws Exception {
		ItemAPIClient api = itemAPIClientOnly();
		// A miss fetches 1200 from the API and writes it back as a string. The 1300 overwrite then
		// shows that the multi call reads the cache first.
		assertEquals(1200, api.getPlayTimes(1));
		assertEquals("1200", fixture.memcached.get("item_his_pt_1"));
		fixture.memcached.set("item_his_pt_1", 0, "1300");
		Map<Integer, Integer> counts = api.getMultiPlayTimes(Arrays.asList(1, 2));
		assertEquals(Integer.valueOf(1300), counts.get(1));
		assertEquals(Integer.valueOf(30), counts.get(2));
		assertEquals(Integer.valueOf(5), api.getPlayTimes(Arrays.asList(3)).get(3));
		assertEquals(0, api.getPlayTimes(999));
	}

	@Test
	public void commentAndDigCountsComeFromTheCacheElseTheApi() throws Exception {
		assertEquals(35, client.getCommentCountByItemId(1));
		assertEquals(12, client.getDigCountByItemId(1));
		// Overwriting both cached counters shows that the next reads come from the cache.
		fixture.memcached.set("tudou_real_item_cnt_1", 0, "36");
		fixture.memcached.set("dig_count_1", 0, "13");
		assertEquals(36, client.getCommentCountByItemId(1));
		assertEquals(13, client.getDigCountByItemId(1));
		assertEquals(0, client.getCommentCountByItemId(999));
		if (target instanceof ItemAPIClient) {
			ItemAPIClient api = (ItemAPIClient) target;
			Map<Integer, Integer> expected = new LinkedHashMap<Integer, Integer>();
			expected.put(1, 36);
			expected.put(2, 2);
			// The expected map is reused: put replaces keys 1 and 2 with the dig counts 13 and 1.
			assertEquals(expected, api.getMulCommentCount(Arrays.asList(1, 2)));
			expected.put(1, 13);
			expected.put(2, 1);
			assertEquals(expected, api.getMultiDigCount(Arrays.asList(1, 2)));
		}
	}

	@Test
	public void itemCountsPerUserComeFromTheCacheElseTheApi() throws Exception {
		ItemAPIClient api = itemAPIClientOnly();
		assertEquals(2, api.getItemCountByUserId(100));
		// The cached 9 overrides the API's 2. The multi call then gives 9, 2 and 0 in request
		// order, and a null list gives an empty map.
		fixture.memcached.set("ic_100", 0, "9");
		assertEquals(9, api.getItemCountByUserId(100));
		Map<Integer, Integer> counts = api.getMultiItemCountByUserId(Arrays.asList(100, 200, 300));
		assertEquals(Arrays.asList(9, 2, 0), new ArrayList<Integer>(counts.values()));
		assertTrue(api.getMultiItemCountByUserId(null).isEmpty());
	}

	@Test
	public void itemOperationsChangeTheItem() throws Exception {
		// Item 4 is the one this test changes. Its title includes the client's class name, so the
		// two runs write different titles.
		int ratings = client.getItemById(4).getRatingall();
		assertTrue(client.voteYourScore(4, 5));
		// A mark of 5 is accepted and 6 is refused, and ratingall rises by exactly one.
		assertFalse(client.voteYourScore(4, 6));
		assertEquals(ratings + 1, client.getItemById(4).getRatingall());
		Item item = client.getItemById(4);
		item.setTitle("新标题 " + target.getClass().getSimpleName());
		assertEquals("succ", client.updateItemInfo(item));
		assertEquals(item.getTitle(), client.getItemById(4).getTitle());
		assertEquals("secret", client.getItemPassword(2));
		assertNull(client.getItemPassword(1));
		// A check value of 0 makes the item unavailable and 1 makes it available again; an unknown
		// item returns NULL.
		assertEquals("succ", client.checkItem(4, 0));
		assertFalse(client.getItemById(4).isAvailable());
		client.checkItem(4, 1);
		assertTrue(client.getItemById(4).isAvailable());
		assertEquals("NULL", client.checkItem(999, 1));
		assertTrue(client.safeCheck());
	}

	@Test
	public void bannedCheckValuesAreLoadedAtStart() throws Exception {
		// isBanChecked is static, so it is invoked with a null target. The loaded ban list holds 3
		// and not 1.
		assertEquals(Boolean.TRUE, target.getClass().getMethod("isBanChecked", int.class).invoke(null, 3));
		assertEquals(Boolean.FALSE, target.getClass().getMethod("isBanChecked", int.class).invoke(null, 1));
		assertFalse(client.getItemById(3).isAvailable());
		assertTrue(client.getItemById(1).isAvailable());
		File failing = File.createTempFile("itemclient", ".properties");
		failing.deleteOnExit();
		// The regex .* stops at the line end, so only the ban-list line points at a refused local
		// port.
		FileUtils.writeStringToFile(failing, FileUtils.readFileToString(new File(new URI(fixture.configUrl)), "UTF-8")
				.replaceAll("api.url.banCheckedApi=.*", "api.url.banCheckedApi=http://127.0.0.1:1/item/banChecked"), "UTF-8");
		target.getClass().getConstructor(String.class).newInstance(failing.toURI().toString());
		// Value 3 is still banned after a client whose load failed has been built, so that failure
		// keeps the values already loaded.
		assertEquals(Boolean.TRUE, target.getClass().getMethod("isBanChecked", int.class).invoke(null, 3));
	}

	@Test
	public void segmentsAreReadByPlayType() throws Exception {
		String segs = client.getItemSegJson(1);
		assertTrue(segs.contains("\"k\":1001"));
		// Rewriting k from 1001 to 1009 in the cached JSON shows that getItemSegs parses the cache
		// and exposes k as fid.
		fixture.memcached.set("iid_seg_1", 0, segs.replace("1001", "1009"));
		assertEquals(1009, client.getItemSegs(1, 2).get(0).getFid());
		// Play type 2 holds two segments, type 99 gives NULL, and all types together hold three
		// segments of types 2, 2 and 52.
		assertEquals(2, ((JSONArray) JSONValue.parse(client.getItemSegJson(1, "2"))).size());
		assertEquals("NULL", client.getItemSegJson(1, "99"));
		assertEquals(3, client.getItemSegs(1).size());
		List<String> playTypes = Arrays.asList(client.getItemPlayTypes(1).split(","));
		Collections.sort(playTypes);
		assertEquals(Arrays.asList("2", "2", "52"), playTypes);
		assertEquals(Collections.singletonMap(2, 7000L), client.getItemPlayTypeAndSize(1));
		// The MP4 play type 52 is listed under mp4PlayTypes and left out of itemSegs.
		Map<String, String> withoutMp4 = client.getItemSegJsonWithOutMP4(1);
		assertEquals("52", withoutMp4.get("mp4PlayTypes"));
		assertFalse(withoutMp4.get("itemSegs").contains("\"52\""));
		fixture.memcached.delete("iid_seg_1");
		// Item 1 is reloaded after its entry is deleted; ids 2 and 0 give no key.
		assertEquals(Collections.singleton(1), client.getMultiItemSegJson(Arrays.asList(1, 2, 0)).keySet());
		fixture.memcached.set("iid_seg_2", 0, "{}");
		// An empty cached object for item 2 must not stop item 1 from getting its result.
		assertEquals("52", client.getMultiItemSegJsonWithOutMP4(Arrays.asList(1, 2)).get(1).get("mp4PlayTypes"));
		assertNull(client.getItemSegJson(999));
		assertNull(client.getItemSegs(0));
	}

	@Test
	public void pictureAddressesAreBuiltFromTokens() throws Exception {
		assertEquals("http://g2.imgcdn.example/a1/p.jpg", client.getItemPicUrl(1, "p"));
		fixture.memcached.set("iid_image_1", 0, "{\"p\":\"/b1/p.jpg\",\"t_i\":\"/b1/t.jpg\",\"media_type\":1}");
		String host = target instanceof ItemAPIClient ? ".imgcdn.example" : ".picstore.example";
		Map<String, String> urls = client.getItemPicUrl(1, Arrays.asList("p", "t"));
		assertEquals("http://g2" + host + "/b1/p.jpg", urls.get("p"));
		// Format t is read from the t_i token.
		assertEquals("http://i2" + host + "/b1/t.jpg", urls.get("t"));
		// Items without cached tokens get a path from the id padded to nine digits and split in
		// threes, so 2 becomes 000/000/002. Their host number differs per item: i3 for 2 and i4
		// for 999.
		Map<Integer, String> pictures = client.getItemPicUrl(Arrays.asList(2, 999), "p");
		assertEquals("http://i3" + host + "/000/000/002/p.jpg", pictures.get(2));
		assertEquals("http://i4" + host + "/000/000/999/p.jpg", pictures.get(999));
		Map<Integer, Map<String, String>> audio = client.getMultiItemPicUrls(Arrays.asList(2), Arrays.asList("p", "w"));
		assertTrue(audio.get(2).get("p").startsWith("http://u3."));
		assertTrue(audio.get(2).get("w").startsWith("http://u3."));
	}
}
