/*
 * Client for an item service that reads item records, comment and dig counts, playback segment
 * lists and picture URLs. It prefers memcached and falls back to HTTP endpoints whose base URLs
 * come from properties named by the *_URL_PROP constants, sent in GBK. Most read paths follow one
 * order: look up a prefixed key in a named memcached pool, treat an empty value as a miss and the
 * string NULL as a cached absence, call HTTP for misses (usually with xmem=true), and in several
 * paths read memcached again when the HTTP body is empty. Item records are normalised in place by
 * packed before they are returned. Each constructed instance starts two endless background loops.
 * One refreshes the static set of banned check values every checkedValuePeriod ms. The other
 * drains the static delay queue that getDelayItemsMapByIds fills and re-requests those items over
 * HTTP.
 */
package com.eltevel.itemviewsrv.client;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.model.ItemSeg;
import com.eltevel.itemviewsrv.model.JsonTestItem;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.client.BaseClientX;
import com.eltevel.utils.client.HTTPLongClient;
import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.lang.DateUtil;
import com.eltevel.utils.lang.StrUtils;
import com.eltevel.utils.web.SourceTypeTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

/**
 * getPropValue and getMemCacheClient are not defined here, so they come from BaseClientX. The
 * memcached pool names used in this class are itemx, ptsmem, newcomment and dig.
 */
public class ItemAPIClientX extends BaseClientX {
	/**
	 * Property keys resolved through getPropValue, each holding an endpoint's base URL. Query
	 * parameters are appended after a literal '?'.
	 */
	private static final String MULTIITEM_URL_PROP = "api.url.multiItem";
	private static final String FILLMULTIITEM_URL_PROP = "api.url.fillMultiItem";
	private static final String SINGLEITEM_URL_PROP = "api.url.singleItem";
	private static final String PLAYTIMES_URL_PROP = "api.url.playTimes";
	private static final String ITEMOP_URL_PROP = "api.url.itemApi";
	private static final String COMMENTOP_URL_PROP = "api.url.commentApi";
	private static final String DIGOP_URL_PROP = "api.url.digAndBuryApi";
	private static final String CHECKED_URL_PROP = "api.url.banCheckedApi";
	private static final String ITEMSEG_URL_PROP = "api.url.itemSeg";
	private static final String ITEMIMAGE_URL_PROP = "api.url.itemImage";
	
	
	/**
	 * Memcached key prefixes with the item id appended directly, so iid_ plus 42 gives iid_42. The
	 * iid_ entries are read as serialized Item objects, while the iid_json_ entries are read as
	 * item JSON text by the JSON paths.
	 */
	private static final String MEMCACHED_KEY_ITEM = "iid_";
	private static final String MEMCACHED_KEY_ITEM_JSON = "iid_json_";
	private static final String MEMCACHED_KEY_PLAYTIMES = "item_his_pt_";
	private static final String MEMCACHED_KEY_ITEM_COUNT = "ic_";
	private static final String MEMCACHED_KEY_TOTALCOMMENT = "tudou_real_item_cnt_";
	private static final String MEMCACHED_KEY_DIG_COUNT = "dig_count_";
	
	/**
	 * Prefix of the picture entries in the itemx pool. Each value is a JSON map from picture
	 * format to a URL token, optionally with a media_type field.
	 */
	public static final String MEMCACHED_KEY_ITEMIMAGE = "iid_image_";
	
	private static final Logger logger = Logger.getLogger(ItemAPIClientX.class);
	/**
	 * Character set passed to every HTTP call made through getUrlContent.
	 */
	private static final String CHARSET = "GBK";
	/**
	 * Handed to HTTPLongClient.newInstance in the constructor. Field initialisers run before the
	 * constructor body, so the client is built with 200.
	 */
	private int soTimeOut = 200;

	private HTTPLongClient httpLongClient;
	
	/**
	 * Order matters here: httpLongClient must exist before startBanChecked, because its first
	 * fetch runs synchronously on this thread through getUrlContent.
	 */
	public ItemAPIClientX(String addr) {
		super(addr);
		this.httpLongClient = HTTPLongClient.newInstance(this.soTimeOut);
		startBanChecked();
		startDelayReload();
	}

	private String app;
	/**
	 * Static, so one set is shared by all instances. The refresh thread of every instance
	 * overwrites it.
	 */
	private static Set<Integer> banCheckedValues;
	/**
	 * Refresh interval in milliseconds: 120 * 1000 = 120000, i.e. two minutes.
	 */
	private long checkedValuePeriod = 120 * 1000;

	/**
	 * Loads the set once on the calling thread and ignores any failure. It then starts a thread
	 * that sleeps for checkedValuePeriod and reloads, with no exit condition.
	 */
	private void startBanChecked() {
		try {
			banCheckedValues = getBanCheckedValues();
		} catch (Throwable e) {
		}
		// checkedValuePeriod is read on each pass, so a later setCheckedValuePeriod takes effect
		// after the current sleep ends.
		Thread th = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						sleep(checkedValuePeriod);
						// getBanCheckedValues returns the current set when the response is missing
						// or the call fails, so a failed refresh keeps the old values. An
						// interrupt during sleep is swallowed and the loop goes on.
						banCheckedValues = getBanCheckedValues();
					} catch (Exception e) {
					}
				}
			}
		};
		// Daemon, so this endless loop does not keep the JVM alive.
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Submits an endless loop to the shared daemon pool. Every constructed instance adds one more
	 * such loop, all draining the same static queue.
	 */
	private void startDelayReload() {
		HTTP_DELAY_THREAD_POOL.execute(new Runnable() {
			public void run() {
				while (true) {
					try {
						// Passes whatever ItemDelayed.takeDueItemIds returns from the queue to
						// notifyItemViaHttp. The returned map is dropped, so only the request
						// itself matters. Exceptions are logged and the loop continues.
						notifyItemViaHttp(ItemDelayed.takeDueItemIds(HTTP_DELAY_QUEUE));
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
		});
	}

	/**
	 * Returns false until a set has been loaded, including the case where every fetch has failed
	 * since startup.
	 */
	public static boolean isBanChecked(int checkedValue) {
		if (banCheckedValues != null) {
			return banCheckedValues.contains(checkedValue);
		} else {
			return false;
		}
	}

	/**
	 * Reads through the JSON path (getJsonItemById), not through the serialized iid_ entries.
	 */
	public Item getItemById(int iid) {
		return getJsonItemById(iid);
	}
	
	/**
	 * Cache-only lookup of the serialized Item under iid_<id>, with no HTTP fallback. Non-positive
	 * ids return null without touching memcached.
	 */
	public Item getCachedItemById(int iid) {
		if (iid <= 0) {
			return null;
		}
		try {
			MemcachedClient mc = getMemCacheClient("itemx");
			
			Object obj = mc.get(MEMCACHED_KEY_ITEM + iid);
			if (obj == null) {
				return null;
			} else if (obj.equals("NULL")) {
				return null;
			} else {
				// A cached value of any other type throws ClassCastException here, which the
				// Throwable handler turns into null.
				Item item = (Item) obj;
				return packed(item);
			}
		} catch (Throwable e) {
			logger.error("", e);
			return null;
		}
	}

	/**
	 * Normalises display fields in place and returns the same object. The packed flag matters
	 * because a second pass would see the display label rather than vi and switch it to the other
	 * label. Every media type other than vi, null included, gets the second label. The rating is
	 * rounded with Math.round, so 3.5 gives 4 and 3.49 gives 3. The pub date is epoch milliseconds
	 * formatted as yyyy-MM-dd, and the tag is turned into a link by Utility.getLocationHref with
	 * the fixed tag base.
	 */
	private Item packed(Item item) {
		if (item.isPacked()) {
			return item;
		}
		String type = item.getMediatype();
		if ("vi".equals(type)) {
			item.setMediatype("视频");
		} else {
			item.setMediatype("音频");
		}
		float rateAvg = Float.valueOf(item.getRatingavg());
		int rate = Math.round(rateAvg);
		item.setFormatRatingavg(rate);
		item.setFormatTotalTime(Utility.getTime(item.getTotalTime()));
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()),
				"yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.videosite.example/",
				item.getTag()));
		item.setPacked(true);
		return item;
	}
	
	/**
	 * Same normalisation as packed, but for JsonTestItem. The packed flag again stops a second
	 * pass from relabelling the media type.
	 */
	private JsonTestItem packedForJson(JsonTestItem item) {
		if (item.isPacked()) {
			return item;
		}
		String type = item.getMediatype();
		if ("vi".equals(type)) {
			item.setMediatype("视频");
		} else {
			item.setMediatype("音频");
		}
		float rateAvg = Float.valueOf(item.getRatingavg());
		int rate = Math.round(rateAvg);
		item.setFormatRatingavg(rate);
		item.setFormatTotalTime(Utility.getTime(item.getTotalTime()));
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()),
				"yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.videosite.example/",
				item.getTag()));
		item.setPacked(true);
		return item;
	}
	
	/**
	 * Returns null for null input and an empty list for empty input. Otherwise it returns one
	 * entry per requested id, in request order, with null where nothing was found; repeated ids
	 * give repeated entries.
	 */
	public List<Item> getItemsByIds(List<Integer> itemIds) {
		List<Item> result = new LinkedList<Item>();
		if (itemIds == null) {
			return null;
		}
		if (itemIds.size() == 0) {
			return result;
		}
		Map<Integer, Item> ret = getItemsMapByIds(itemIds);

		for (Integer itemId : itemIds) {
			Item item = ret.get(itemId);
			result.add(item);
		}
		return result;
	}

	/**
	 * Delegates to the JSON path, which works in batches of 50 ids per cache round trip.
	 */
	public Map<Integer, Item> getItemsMapByIds(Collection<Integer> itemIds) {
		return getJsonItemsMapByIds(itemIds);
	}
	/**
	 * Same contract as getItemsByIds, but backed by the serialized iid_ entries and the fill
	 * endpoint.
	 */
	public List<Item> getItemsByIdsFromCache(Collection<Integer> itemIds) {
		if (itemIds == null) {
			return null;
		}
		List<Item> result = new LinkedList<Item>();
		if (itemIds.size() == 0) {
			return result;
		}
		Map<Integer, Item> ret = getItemsMapByIdsFromCache(itemIds);

		for (Integer itemId : itemIds) {
			Item item = ret.get(itemId);
			result.add(item);
		}
		return result;
	}
	/**
	 * Works in slices of 500 ids: one multi-get per slice, then the fill endpoint for misses, then
	 * a second multi-get. Result keys come from each Item's own getItemID rather than the
	 * requested id. Entries keep insertion order.
	 */
	public Map<Integer, Item> getItemsMapByIdsFromCache(
			Collection<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		int size = itemIds == null ? 0 : itemIds.size();
		if (itemIds == null || size == 0) {
			return result;
		}
		MemcachedClient mc = getMemCacheClient("itemx");
		Integer[] itemIdArr = itemIds.toArray(new Integer[size]);
		int batchSize = 500;
		for (int start = 0; start < itemIdArr.length; start += batchSize) {
			// Utility.safeSubArray is asked for [start, start + 500). With 1200 ids the slices
			// start at 0, 500 and 1000. A null slice is skipped.
			Integer[] subItemIds = Utility.safeSubArray(itemIdArr, start, start
					+ batchSize);
			if (subItemIds == null) {
				continue;
			}
			int i = 0;
			String[] keys = new String[subItemIds.length];
			for (Integer id : subItemIds) {
				keys[i++] = MEMCACHED_KEY_ITEM + id;
			}
			Map<String, Object> itemMap = this.getMulti(mc, Arrays.asList(keys));
			List<Integer> notHitList = new LinkedList<Integer>();
			i = 0;
			for (Integer id : subItemIds) {
				Object obj = itemMap.get(keys[i++]);
				if (null == obj) {
					// Negative ids are not refetched. Zero is, because the test is id >= 0.
					if (id >= 0) {
						notHitList.add(id);
					}
				} else {
					try {
						// String values such as the NULL marker count as a hit with no item, so
						// these ids are neither returned nor refetched.
						if (obj instanceof String) {
							continue;
						}
						if (obj != null) {
							Item item = (Item) obj;
							result.put(item.getItemID(), packed(item));
						}
					} catch (Exception ex) {
						logger.error("", ex);
					}
				}
			}
			if (notHitList.size() > 0) {
				// fillItemsMapByIdsViaHttp reports only whether the endpoint answered. The items
				// are then read back from memcached, not from the HTTP body.
				if (fillItemsMapByIdsViaHttp(notHitList)) {
					int j = 0;
					String[] notHitKeys = new String[notHitList.size()];
					for (Integer id : notHitList) {
						notHitKeys[j++] = MEMCACHED_KEY_ITEM + id;
					}
					// This multi-get covers the keys of the whole slice. The loop below picks out
					// only the missed ids through notHitKeys.
					Map<String, Object> notHitItemMap = this.getMulti(mc,Arrays.asList(keys));
					j = 0;
					for (Integer id : notHitList) {
						Object obj = notHitItemMap.get(notHitKeys[j++]);
						if (null != obj) {
							try {
								if (obj instanceof String) {
									continue;
								}
								if (obj != null) {
									Item item = (Item) obj;
									result.put(item.getItemID(), packed(item));
								}
							} catch (Exception ex) {
								logger.error("", ex);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sends the ids as one comma-joined ids parameter with method=fillMultiItem, with isGet false.
	 * Returns true for any non-blank response body. Returns false for an empty list, a blank body
	 * or any failure; the body's content is not otherwise inspected.
	 */
	private boolean fillItemsMapByIdsViaHttp(List<Integer> itemIds) {
		try {
			if ((itemIds == null) || (itemIds.size() == 0)) {
				return false;
			}
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(FILLMULTIITEM_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=fillMultiItem");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("ids", listToStr(itemIds, ","));
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			if (StringUtils.isNotBlank(jsonResult)
					|| "success".equals(jsonResult)) {
				return true;
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return false;
	}

	/**
	 * Sends the ids to the multi-item endpoint and expects a JSON array of item objects, each
	 * converted by parseItem; entries parseItem rejects are skipped. If the response is not an
	 * array the result is empty. A failure part-way returns the items collected so far.
	 */
	private Map<Integer, Item> getItemsMapByIdsViaHttp(List<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		try {
			if ((itemIds == null) || (itemIds.size() == 0)) {
				return result;
			}
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=getMultiItem");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("ids", listToStr(itemIds, ","));
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			JSONArray jsonArray = parse2JSONArray(jsonResult);
			if (jsonArray == null) {
				return result;
			}
			Iterator<JSONObject> iter = jsonArray.iterator();
			while (iter.hasNext()) {
				JSONObject obj = iter.next();
				Item item = parseItem(obj);
				if (item == null) {
					continue;
				}
				result.put(item.getItemID(), item);
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return result;
	}

	/**
	 * GET for one item, with the id in the iid query parameter. An empty body or the NULL marker
	 * gives null. An unparsable body makes parse2JSONObject throw IllegalArgumentException out to
	 * the caller.
	 */
	private Item getItemByIdViaHttp(int iid) {
		if (iid <= 0) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(
				getPropValue(SINGLEITEM_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(this.app);
		reqUrl.append("&iid=");
		reqUrl.append(iid);
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		return parseItem(parse2JSONObject(jsonStr));
	}

	/**
	 * Removes only the iid_ entry from the itemx pool; the iid_json_ entry read by getJsonItemById
	 * is a separate key. Returns true whenever the delete call does not throw, whether or not the
	 * key existed.
	 */
	public boolean deleteItemCache(int itemId) {
		try {
			MemcachedClient mc = getMemCacheClient("itemx");
			mc.delete(MEMCACHED_KEY_ITEM + itemId);
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
	}

	/**
	 * Play-count entries live in the separate ptsmem pool under item_his_pt_<id>.
	 */
	public boolean deletePlayTimesCache(int itemId) {
		try {
			String key = MEMCACHED_KEY_PLAYTIMES + itemId;
			MemcachedClient mc = getMemCacheClient("ptsmem");
			mc.delete(key);
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
	}

	/**
	 * Builds an Item from a json-simple object, where whole numbers arrive as Long and decimals as
	 * Double. Returns null for a null or empty object.
	 */
	private Item parseItem(JSONObject result) {
		if ((result == null) || (result.isEmpty())) {
			return null;
		}
		Item item = new Item();
		item.setCode((String) result.get("code"));
		item.setItemID(Utility.getJSONIntProp(result, "itemID"));
		item.setStatus(Utility.getJSONIntProp(result, "status"));
		Object showMe = result.get("show_me");
		// A missing show_me defaults to 1. A Long is narrowed to int, and any other type must
		// already be an Integer or the cast throws.
		if (showMe == null) {
			item.setShow_me(1);
		} else if (showMe instanceof Long) {
			item.setShow_me(((Long) showMe).intValue());
		} else {
			item.setShow_me((Integer) showMe);
		}
		item.setMd5(Utility.getJSONString(result, "md5"));
		item.setLogoPosition(Utility.getJSONIntProp(result, "logoPosition"));
		String title = (String) result.get("title"); 
		
		item.setTitle(title);
		item.setOwnerID(Utility.getJSONIntProp(result, "ownerID"));
		item.setNickname((String) result.get("nickname"));
		item.setDirector(Utility.getJSONIntProp(result, "director"));
		item.setUsername((String) result.get("username"));
		item.setIsChecked(Utility.getJSONIntProp(result, "isChecked"));
		item.setPicurl((String) result.get("picurl"));
		item.setItemSource((String) result.get("itemSource"));
		item.setChannelID(Utility.getJSONIntProp(result, "channelID"));
		item.setIsShareEnable(Utility.getJSONIntProp(result, "isShareEnable"));
		item.setIsDownEnable(Utility.getJSONIntProp(result, "isDownEnable"));

		String type = (String) result.get("mediatype");
		if ("vi".equals(type)) {
			item.setMediatype("视频");
		} else {
			item.setMediatype("音频");
		}
		// Missing comments become an empty string, so setComments receives "" rather than null.
		Object comments = result.get("comments");
		if (comments == null) {
			comments = "";
		}
		item.setComments((String) comments);
		item.setTotalTime(Utility.getJSONIntProp(result, "totalTime"));
		item.setFormatTotalTime(Utility.getTime(Utility.getJSONIntProp(result, "totalTime")));
		// pubdate must be a Long epoch-millisecond value. The yyyy-MM-dd formatting below reads it
		// back.
		item.setPubDate((Long) result.get("pubdate"));
		item.setUserpic((String) result.get("userpic"));

		item.setFavorall(Utility.getJSONIntProp(result, "favorall"));
		item.setRatingall(Utility.getJSONIntProp(result, "ratingall"));
		// ratingavg must be present and parsed as a Double, which json-simple produces only for
		// numbers written with a decimal point. Math.round on the double returns a long (4.5
		// becomes 5), which is narrowed to int for the formatted rating.
		double rateAvg = (Double) result.get("ratingavg");
		item.setRatingavg((float)rateAvg);
		long rate = Math.round(rateAvg);
		item.setFormatRatingavg(Long.valueOf(rate).intValue());
		item.setTag((String) result.get("tag"));
		item.setDenyDownload(Utility.getJSONIntProp(result, "denyDownload"));
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()),
				"yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.videosite.example/",
				item.getTag()));
		
		// The third argument is the fallback given to Utility.getJSONIntProp: -1 for bitrate and
		// dimensions, 0 for the flag. Width and height are cast to short, so values above 32767
		// wrap.
		item.setNBps(Utility.getJSONIntProp(result, "nBps", -1));
		item.setNWidth((short)Utility.getJSONIntProp(result, "nWidth", -1));
		item.setNHeight((short)Utility.getJSONIntProp(result, "nHeight", -1));
		item.setItemFlag(Utility.getJSONIntProp(result, "itemFlag", 0));
		
		return item;
	}

	/**
	 * Returns null for an empty string or the exact marker NULL. A parse error, or valid JSON that
	 * is not an object and fails the cast, is rethrown as IllegalArgumentException carrying the
	 * input text.
	 */
	private JSONObject parse2JSONObject(String jsonValue) {
		try {
			if ((StringUtils.isEmpty(jsonValue))|| ("NULL".equals(jsonValue))) {
				return null;
			}
			JSONParser parser = new JSONParser();
			return (JSONObject) parser.parse(new StringReader(jsonValue));
		} catch (Throwable e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue
					+ "成json对象异常", e);
		}
	}

	/**
	 * Like parse2JSONObject, but matches the NULL marker case-insensitively and expects a
	 * top-level array.
	 */
	private JSONArray parse2JSONArray(String jsonValue) {
		try {
			if ((StringUtils.isEmpty(jsonValue))
					|| (jsonValue.equalsIgnoreCase("NULL"))) {
				return null;
			}
			JSONParser parser = new JSONParser();
			return (JSONArray) parser.parse(new StringReader(jsonValue));
		} catch (Throwable e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue
					+ "成json对象异常", e);
		}
	}

	/**
	 * Joins the elements' string forms with the separator and adds no trailing separator: [3, 8,
	 * 15] with "," gives 3,8,15. A null or empty list gives an empty string.
	 */
	public static String listToStr(List<?> list, String seperator) {
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i < list.size() - 1) {
				sb.append(seperator);
			}
		}
		return sb.toString();
	}

	public String getApp() {
		return this.app;
	}

	/**
	 * The value is appended as is to every request URL built here. A URL built while it is unset
	 * carries app=null, because StringBuilder appends null as that text.
	 */
	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * Accepts marks 1 to 5 only; any other mark returns false without a request. Success means the
	 * body is exactly succ, and a failed request yields null and so false.
	 */
	public boolean voteYourScore(int itemId, int mark) {
		if ((mark > 5) || (mark <= 0)) {
			return false;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMOP_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(this.app);
		reqUrl.append("&method=dafen");
		reqUrl.append("&itemId=");
		reqUrl.append(itemId);
		reqUrl.append("&mark=");
		reqUrl.append(mark);
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String content = getUrlContent(reqUrl.toString(), true, CHARSET);
		if ("succ".equals(content)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the count string from the newcomment pool under the MEMCACHED_KEY_TOTALCOMMENT prefix
	 * and parses it. On a cache miss it asks the comment endpoint instead, and the HTTP result is
	 * not written back. Returns -1 on any failure, including a cached value that is not a numeric
	 * String.
	 */
	public int getCommentCountByItemId(int itemId) {
		int count = -1;
		try {
			MemcachedClient commentMc = this.getMemCacheClient("newcomment");
			String key = MEMCACHED_KEY_TOTALCOMMENT + itemId;
			Object value = commentMc.get(key);
			if (null == value) {
				count = getCommentCountViaHttp(itemId);
			} else {
				count = Integer.valueOf((String) value);
			}
		} catch (Exception ex) {
			logger.error("", ex);
		}
		return count;
	}

	/**
	 * GET with method=getCmtCnt. The count field is turned into text before parsing, so both a
	 * JSON number and a numeric string work. A missing count becomes the text null, fails to parse
	 * and gives -1.
	 */
	private int getCommentCountViaHttp(int itemId) {
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(COMMENTOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=getCmtCnt&iid=");
			reqUrl.append(itemId);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), true, CHARSET);
			if (jsonVal == null) {
				return -1;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			return Integer.valueOf(String.valueOf(jo.get("count")));
		} catch (Throwable ex) {
			logger.error("", ex);
			return -1;
		}
	}

	/**
	 * Sends the comma-joined ids with method=getMuCmt and expects an object from id strings to
	 * whole-number counts: {"12":3,"40":0} gives {12=3, 40=0}. A null body gives an empty map. A
	 * failure part-way keeps the entries already read.
	 */
	private Map<Integer, Integer> getCommentsCountViaHttp(String ids) {
		Map<Integer, Integer> retValue = new LinkedHashMap<Integer, Integer>();
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(COMMENTOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=getMuCmt");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("ids", ids);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			if (jsonVal == null) {
				return retValue;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			Iterator it = jo.keySet().iterator();
			while (it.hasNext()) {
				String itemIdStr = (String) it.next();
				retValue.put(Integer.valueOf(itemIdStr), ((Long) jo.get(itemIdStr))
						.intValue());
			}
		} catch (Throwable ex) {
			logger.error("", ex);
		}
		return retValue;
	}

	/**
	 * Checks the dig pool first, then calls getDigCountViaHttp. Cache or parse errors here are
	 * logged at debug level and give -1. The HTTP path returns -1 when there is no body and -2
	 * when the request or parsing fails.
	 */
	public int getDigCountByItemId(int itemId) {
		try {
			MemcachedClient digMc = this.getMemCacheClient("dig");
			String countKey = MEMCACHED_KEY_DIG_COUNT + itemId;
			Object count = digMc.get(countKey);
			if (null == count) {
				return getDigCountViaHttp(itemId);
			}
			return Integer.parseInt((String) count);
		} catch (Exception ex) {
			logger.debug("", ex);
			return -1;
		}
	}

	/**
	 * GET with method=dc. Reads the count field the same way as the comment count.
	 */
	private int getDigCountViaHttp(int itemId) {
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(DIGOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=dc&itemId=");
			reqUrl.append(itemId);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), true, CHARSET);
			if (jsonVal == null) {
				return -1;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			return Integer.valueOf(String.valueOf(jo.get("count")));
		} catch (Throwable ex) {
			logger.error("", ex);
			return -2;
		}
	}

	/**
	 * Sends the editable fields of the given item with method=update and isGet false. Returns the
	 * raw response body, or null if the request failed; the body is not interpreted here.
	 */
	public String updateItemInfo(Item item) {
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=update");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("itemId", item.getItemID());
			params.put("title", item.getTitle());
			params.put("comments", item.getComments());
			params.put("showme", item.getShow_me());
			params.put("picurl", item.getPicurl());
			params.put("tags", item.getTag());
			params.put("channelid", item.getChannelID());
			params.put("shareenable", item.getIsShareEnable());
			params.put("downloadenable", item.getIsDownEnable());
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			ret = getUrlContent(reqUrl.toString(), false, params, CHARSET);
		} catch (Throwable ex) {
			logger.error("", ex);
		}
		return ret;
	}

	/**
	 * GET with method=itemPwd. The marker NULL in any letter case maps to null; otherwise the raw
	 * body is returned.
	 */
	public String getItemPassword(int itemId) {
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=itemPwd");
			reqUrl.append("&itemId=" + itemId);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			ret = getUrlContent(reqUrl.toString(), true, CHARSET);
			if ((ret != null) && (ret.equalsIgnoreCase("NULL"))) {
				return null;
			}
		} catch (Throwable ex) {
			logger.error("", ex);
		}
		return ret;
	}

	/**
	 * Sends itemId and isCheck with method=ckItem. Returns the raw body, or null on failure.
	 */
	public String checkItem(int itemId, int checkValue) {
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			reqUrl.append("&method=ckItem");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("itemId", itemId);
			params.put("isCheck", checkValue);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			ret = getUrlContent(reqUrl.toString(), false, params, CHARSET);
			if (logger.isDebugEnabled()) {
				logger.debug("got http response:" + ret);
			}
		} catch (Throwable ex) {
			logger.error("", ex);
		}
		return ret;
	}

	public boolean safeCheck() {
		return true;
	}

	/**
	 * Expects a response of the form {"status":n,"message":"3,5,9"}. A status of 0 or an empty
	 * message yields an empty set, which then replaces the current one. A null body or any failure
	 * returns the existing static set instead, so callers keep it. Parts are parsed one by one
	 * without trimming; bad parts are logged and dropped, so "3,5,x" gives {3, 5}.
	 */
	private Set<Integer> getBanCheckedValues() {
		Set<Integer> ret = new HashSet<Integer>();
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(CHECKED_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(this.app);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), true, CHARSET);
			if (logger.isDebugEnabled()) {
				logger.debug("got http response:" + jsonVal);
			}
			if (jsonVal == null) {
				return banCheckedValues;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			// status must be a Long. Any other type throws and falls into the handler below.
			long status = (Long) jo.get("status");
			String data = (String) jo.get("message");
			if ((status == 0) || (StringUtils.isEmpty(data))) {
				return ret;
			}
			String[] values = data.split(",");
			for (String string : values) {
				try {
					ret.add(Integer.valueOf(string));
				} catch (Exception ex) {
					logger.error("", ex);
				}
			}
		} catch (Throwable ex) {
			logger.error("", ex);
			return banCheckedValues;
		}
		return ret;
	}

	/**
	 * Overrides the shared set for all instances until the next refresh of any instance replaces
	 * it.
	 */
	public static void setBanCheckedValues(Set<Integer> banCheckedValues) {
		ItemAPIClientX.banCheckedValues = banCheckedValues;
	}

	public long getCheckedValuePeriod() {
		return this.checkedValuePeriod;
	}

	/**
	 * Values under 60000 ms are ignored and the current period stays.
	 */
	public void setCheckedValuePeriod(long checkedValuePeriod) {
		if (checkedValuePeriod >= 60000) {
			this.checkedValuePeriod = checkedValuePeriod;
		}
	}
	
	/**
	 * Returns the raw segment JSON for one item from the itemx pool under iid_seg_<id>.
	 * Non-positive ids, and ids whose source type SourceTypeTool flags with isYouku, get null
	 * without any lookup.
	 */
	public String getItemSegJson(int iid) {
		if (iid <= 0) {
			return null;
		}
		if(SourceTypeTool.getSourceTypeByItemId(iid).isYouku()) {
			return null;
		}
		String itemSegsJsonStr = null;
		try {
			String key = MEMCACHED_KEY_ITEM_SEG + iid;
			MemcachedClient mc = getMemCacheClient("itemx");
			// A cached value that is not a String throws here and ends in the null return below.
			itemSegsJsonStr = (String) mc.get(key);
			logger.debug(">>>>>>>>>+++++++++++++++++++++++++++++++++++++++++ get the itemSegsJsonStr from memcache , is : "
					+ itemSegsJsonStr + " the key is the : " + key);
			// On a miss or the NULL marker, the HTTP call passes xmem=true and its body serves
			// only as a non-empty check. The value returned is whatever memcached holds
			// afterwards, which may still be null.
			if (StringUtils.isEmpty(itemSegsJsonStr)
					|| itemSegsJsonStr.equals("NULL")) {
				String resultStr = getItemSegJSONViaHttp(iid);
				if (StringUtils.isEmpty(resultStr)) {
					return null;
				}
				return (String) mc.get(key);
			}
		} catch (Throwable ex) {
			logger.error("", ex);
			return null;
		}
		return itemSegsJsonStr;
	}

	
	/**
	 * Returns a map from id to segment JSON for the ids found. Keys skip flagged source types and
	 * non-positive ids.
	 */
	public Map<Integer, String> getMultiItemSegJson(Collection<Integer> itemIds) {
		Map<Integer, String> resultMap = new LinkedHashMap<Integer, String>();
		if (itemIds == null || itemIds.isEmpty()) {
			return resultMap;
		}
		List<Integer> tempItemIdList = new LinkedList<Integer>(itemIds);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < tempItemIdList.size(); i++) {
			int itemId = tempItemIdList.get(i);
			if(!SourceTypeTool.getSourceTypeByItemId(itemId).isYouku() && itemId > 0) {
				keys.add(MEMCACHED_KEY_ITEM_SEG + itemId);
			}
		}
		MemcachedClient mc = this.getMemCacheClient("itemx");
		Map<String, Object> memResultMap = this.getMulti(mc, keys);
		logger.debug(">>>>>>>>>>>>>>getMultiItemSegJson , the memResultMap from the memcache is the : " + memResultMap);
		// If the multi-get returns any hit, only those hits are used and no HTTP call is made. Ids
		// missing alongside those hits are simply absent from the result.
		if (memResultMap != null && !memResultMap.isEmpty()) {
			for (String key : memResultMap.keySet()) {
				if (StringUtils.isEmpty(key)) {
					continue;
				}
				String jsonStr = (String) memResultMap.get(key);
				if (!StringUtils.isEmpty(jsonStr) && (!jsonStr.equals("NULL"))) {
					// The id is recovered by removing the iid_seg_ prefix from the key: iid_seg_77
					// gives 77.
					int itemId = Integer.valueOf(key.substring(MEMCACHED_KEY_ITEM_SEG.length()));
					resultMap.put(itemId, jsonStr);
				}
			}
		} else {
			// Runs only when the multi-get returned nothing. The request carries every passed id,
			// including ones filtered out of keys, and is retried once on an empty body. The
			// result is then read back from memcached rather than from the body.
			String result = getMultiItemSegJSONViaHttp(new LinkedList<Integer>(itemIds));
			if(StringUtils.isEmpty(result)) {
				result = getMultiItemSegJSONViaHttp(new LinkedList<Integer>(itemIds));
			}
			memResultMap = this.getMulti(mc, keys);
			if (memResultMap != null && !memResultMap.isEmpty()) {
				for (String key : memResultMap.keySet()) {
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					String jsonStr = (String) memResultMap.get(key);
					if (!StringUtils.isEmpty(jsonStr) && (!jsonStr.equals("NULL"))) {
						int itemId = Integer.valueOf(key.substring(MEMCACHED_KEY_ITEM_SEG.length()));
						resultMap.put(itemId, jsonStr);
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * Joins the player type of every segment with commas, one entry per segment, so types 1, 1 and
	 * 2 give 1,1,2. Returns null for a non-positive id and an empty string when there are no
	 * segments.
	 */
	public String getItemPlayTypes(int iid) {
		if (iid <= 0) {
			return null;
		}
		List<ItemSeg> itemSegList = this.getItemSegs(iid);
		if (itemSegList == null || itemSegList.size() == 0) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		for (ItemSeg itemSeg : itemSegList) {
			if (itemSeg == null) {
				continue;
			}
			result.append(itemSeg.getPlayerType()).append(",");
		}
		return result.length() > 0 ? result.substring(0,
				result.length() - 1) : "";
	}

	/**
	 * Sums segment sizes per player type and skips the play types in ITEM_SEG_MP4_PLAYTYPE_LIST.
	 * Segments (1, 100), (1, 50) and (52, 70) give {1=150}. Entries keep first-seen order.
	 */
	public Map<Integer, Long> getItemPlayTypeAndSize(int iid) {
		Map<Integer, Long> resultMap = new LinkedHashMap<Integer, Long>();
		if (iid <= 0) {
			return resultMap;
		}
		List<ItemSeg> itemSegList = this.getItemSegs(iid);
		if (itemSegList == null || itemSegList.size() == 0) {
			return resultMap;
		}
		try {
			int pt;
			for (ItemSeg itemSeg : itemSegList) {
				if (itemSeg == null) {
					continue;
				}
				pt = itemSeg.getPlayerType();
				if (ITEM_SEG_MP4_PLAYTYPE_LIST.contains(String
						.valueOf(pt))) {
					continue;
				}
				if (resultMap.containsKey(pt)) {
					long fileSize = resultMap.get(pt);
					resultMap.put(pt, itemSeg.getSize() + fileSize);
				} else {
					resultMap.put(pt, itemSeg.getSize());
				}
			}
			return resultMap;

		} catch (Exception ex) {
			logger.error("getItemSegs is error.............", ex);
		}
		return resultMap;
	}

	/**
	 * Splits one item's segment JSON into two parts: the object without the listed play-type keys
	 * (itemSegs), and a comma list of the keys removed (mp4PlayTypes). Keys 1 and 52 give itemSegs
	 * holding only 1 and mp4PlayTypes 52. A non-positive id, empty text or NULL gives an empty
	 * map. Text JSONValue.parse cannot read, or an empty object, gives null. Valid JSON that is
	 * not an object fails the cast and gives an empty map.
	 */
	public Map<String, String> getItemSegJsonWithOutMP4(int iid) {
		Map<String, String> resultMap = new LinkedHashMap<String, String>();
		if (iid <= 0) {
			return resultMap;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr)
				|| itemSegJsonStr.equals("NULL")) {
			return resultMap;
		}
		StringBuffer mp4PlayType = new StringBuffer();
		JSONObject itemSegJson = null;
		try {
			itemSegJson = (JSONObject) JSONValue.parse(itemSegJsonStr);
			if (itemSegJson == null || itemSegJson.isEmpty()) {
				return null;
			}
			// Keys are checked in list order, so the removed-type string follows the list's order,
			// not the JSON's.
			for (String mp4pt : ITEM_SEG_MP4_PLAYTYPE_LIST) {
				if (itemSegJson.containsKey(mp4pt)) {
					mp4PlayType.append(mp4pt).append(",");
					itemSegJson.remove(mp4pt);
				}
			}
		} catch (Exception ex) {
			logger.error("getItemSegs is error.............", ex);
			return resultMap;
		}
		resultMap.put("itemSegs", itemSegJson == null ? ""
				: itemSegJson.toString());
		resultMap
				.put("mp4PlayTypes",
						mp4PlayType.length() > 0 ? mp4PlayType.substring(0,
								mp4PlayType.length() - 1) : "");
		return resultMap;
	}

	/**
	 * Applies the same split to every id returned by getMultiItemSegJson. Ids whose JSON is empty,
	 * unreadable or an empty object are left out of the result.
	 */
	public Map<Integer, Map<String, String>> getMultiItemSegJsonWithOutMP4(
			Collection<Integer> itemIds) {
		Map<Integer, Map<String, String>> resultMap = new LinkedHashMap<Integer, Map<String, String>>();
		if (itemIds == null || itemIds.isEmpty()) {
			return resultMap;
		}
		Map<Integer, String> itemSegMap = getMultiItemSegJson(itemIds);
		if (itemSegMap == null || itemSegMap.isEmpty()) {
			return resultMap;
		}
		for (Integer itemId : itemSegMap.keySet()) {
			String itemSegJsonStr = itemSegMap.get(itemId);
			if (StringUtils.isEmpty(itemSegJsonStr)
					|| itemSegJsonStr.equals("NULL")) {
				continue;
			}
			StringBuffer mp4PlayType = new StringBuffer();
			JSONObject itemSegJson = null;
			try {
				itemSegJson = (JSONObject) JSONValue.parse(itemSegJsonStr);
				if (itemSegJson == null || itemSegJson.isEmpty()) {
					continue;
				}
				for (String mp4pt : ITEM_SEG_MP4_PLAYTYPE_LIST) {
					if (itemSegJson.containsKey(mp4pt)) {
						mp4PlayType.append(mp4pt).append(",");
						itemSegJson.remove(mp4pt);
					}
				}
			} catch (Exception ex) {
				logger.error("getItemSegs is error.............", ex);
				continue;
			}
			Map<String, String> tempMap = new LinkedHashMap<String, String>();
			tempMap.put("itemSegs", itemSegJson == null ? ""
					: itemSegJson.toString());
			tempMap.put(
					"mp4PlayTypes",
					mp4PlayType.length() > 0 ? mp4PlayType.substring(0,
							mp4PlayType.length() - 1) : "");
			resultMap.put(itemId, tempMap);
		}
		return resultMap;
	}

	/**
	 * Returns the segment array for one play-type key as JSON text. It returns the string NULL
	 * rather than null when the id is non-positive, nothing is cached, the text does not parse,
	 * the key is missing or its array is empty. A non-object document, or a non-array value under
	 * the key, throws ClassCastException to the caller.
	 */
	public String getItemSegJson(int iid, String playType) {
		if (iid <= 0) {
			return "NULL";
		}
		String itemSegsJsonStr = getItemSegJson(iid);
		logger.debug(">>>>>>>>>>>>>getItemSegJson , the itemSegsJsonStr for the "
				+ iid
				+ " is the : "
				+ itemSegsJsonStr
				+ ", and the playType is the : " + playType);
		if (StringUtils.isEmpty(itemSegsJsonStr)) {
			return "NULL";
		}
		JSONObject itemSegsJson = (JSONObject) JSONValue
				.parse(itemSegsJsonStr);
		logger.debug(">>>>>>>>>>>>>getItemSegJson , the itemSegsJsonStr for the "
				+ iid + " is the : " + itemSegsJsonStr);
		if (itemSegsJson == null || itemSegsJson.isEmpty()
				|| !itemSegsJson.containsKey(playType)) {
			return "NULL";
		}
		logger.debug(">>>>>>>>>>>>>getItemSegJson , for the  " + playType
				+ " , the result is the : "
				+ itemSegsJson.get(playType));
		JSONArray itemSegsJSONArray = (JSONArray) itemSegsJson.get(playType);
		if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
			return "NULL";
		}
		return itemSegsJSONArray.toString();
	}

	/**
	 * GET with iid and xmem=true. Returns the raw body, or null if the request failed.
	 */
	private String getItemSegJSONViaHttp(int iid) {
		if (iid <= 0) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMSEG_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(this.app);
		reqUrl.append("&iid=");
		reqUrl.append(iid);
		reqUrl.append("&xmem=true");
		logger.debug("send http request:" + reqUrl.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		return jsonStr;
	}

	/**
	 * GET with the ids comma-joined into iids. Returns the raw body, or null on failure.
	 */
	private String getMultiItemSegJSONViaHttp(List<Integer> itemIds) {
		if ((itemIds == null) || (itemIds.isEmpty())) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMSEG_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(this.app);
		reqUrl.append("&m=getMultiItemSegs");
		reqUrl.append("&xmem=true");
		reqUrl.append("&iids=").append(listToStr(itemIds, ","));
		logger.debug("send http request:" + reqUrl.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		return jsonStr;
	}

	/**
	 * Parses the segments stored under one play type, whose key is the number as text, so playType
	 * 3 reads key "3". Each element maps k to fid, pt to player type, no to segment number, size
	 * to size and seconds to time. The int fields come from Long values narrowed by casting.
	 * Returns an empty list when nothing applies, and an exception part-way returns the segments
	 * parsed so far.
	 */
	public List<ItemSeg> getItemSegs(int iid, int playType) {
		List<ItemSeg> resultList = new ArrayList<ItemSeg>();
		if (iid <= 0) {
			return resultList;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr)) {
			return resultList;
		}
		try {
			JSONObject itemSegsJson = (JSONObject) JSONValue
					.parse(itemSegJsonStr);
			if (itemSegsJson == null || itemSegsJson.isEmpty()
					|| !itemSegsJson.containsKey(String.valueOf(playType))) {
				return resultList;
			}
			JSONArray itemSegsJSONArray = (JSONArray) itemSegsJson
					.get(String.valueOf(playType));
			if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
				return resultList;
			}

			// subList(0, size) is a view over the whole array, used to iterate it as JSONObject
			// elements.
			List<JSONObject> list = itemSegsJSONArray.subList(0,
					itemSegsJSONArray.size());
			for (JSONObject itemSegJsonObject : list) {
				if (itemSegJsonObject == null || itemSegJsonObject.isEmpty()) {
					continue;
				}
				ItemSeg itemSeg = new ItemSeg();
				itemSeg.setFid((Long) itemSegJsonObject.get("k"));
				itemSeg.setPlayerType((int) (long) (Long) itemSegJsonObject
						.get("pt"));
				itemSeg.setSegid((int) (long) (Long) itemSegJsonObject.get("no"));
				itemSeg.setSize((Long) itemSegJsonObject.get("size"));
				itemSeg.setTime((int) (long) (Long) itemSegJsonObject
						.get("seconds"));
			
				resultList.add(itemSeg);
			}
		} catch (Exception ex) {
			logger.error("getItemSegs is error.............", ex);
			return resultList;
		}
		return resultList;
	}

	/**
	 * Flattens the segments of every play-type key except LgWt into one list. Unlike the overload,
	 * missing data and failures give null, not an empty list. json-simple's JSONObject is a
	 * HashMap, so play types come out in hash order, not document order.
	 */
	public List<ItemSeg> getItemSegs(int iid) {
		if (iid <= 0) {
			return null;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr)) {
			return null;
		}
		try {
			JSONObject itemSegJson = (JSONObject) JSONValue
					.parse(itemSegJsonStr);
			if (itemSegJson == null || itemSegJson.isEmpty()) {
				return null;
			}
			if (itemSegJson.containsKey("LgWt")) {
				itemSegJson.remove("LgWt");
			}
			JSONArray itemSegsJSONArray;
			List<ItemSeg> itemSegList = new LinkedList<ItemSeg>();
			for (Object key : itemSegJson.keySet()) {
				if (key == null) {
					continue;
				}
				// Every remaining value must be a JSON array; any other type throws and the method
				// returns null.
				itemSegsJSONArray = (JSONArray) itemSegJson.get(key);
				if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
					continue;
				}
				List<JSONObject> list = itemSegsJSONArray.subList(0,
						itemSegsJSONArray.size());
				for (JSONObject itemSegJsonObject : list) {
					if (itemSegJsonObject == null || itemSegJsonObject.isEmpty()) {
						continue;
					}
					ItemSeg itemSeg = new ItemSeg();
					itemSeg.setFid((Long) itemSegJsonObject.get("k"));
					itemSeg.setPlayerType((int) (long) (Long) itemSegJsonObject
							.get("pt"));
					itemSeg.setSegid((int) (long) (Long) itemSegJsonObject.get("no"));
					itemSeg.setSize((Long) itemSegJsonObject.get("size"));
					itemSeg.setTime((int) (long) (Long) itemSegJsonObject
							.get("seconds"));
					itemSegList.add(itemSeg);
				}
			}
			return itemSegList;
		} catch (Exception ex) {
			logger.error("getItemSegs is error.............", ex);
			return null;
		}
	}

	/**
	 * Prefix for segment JSON entries in the itemx pool.
	 */
	private static final String MEMCACHED_KEY_ITEM_SEG = "iid_seg_";
	/**
	 * Play-type keys split off by the WithOutMP4 methods and skipped by getItemPlayTypeAndSize.
	 * Arrays.asList gives a fixed-size list.
	 */
	private static final List<String> ITEM_SEG_MP4_PLAYTYPE_LIST = Arrays
			.asList("52", "53", "54", "55");
	/**
	 * Picture format prefixes; getDefaultPicFormats builds format names from the keys.
	 */
	private static final Map<String, String> TUDOU_YOUKU_PIC_MAPPING_MAP = new ConcurrentHashMap<String, String>();

	static {
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("b", "1");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("i", "2");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("m", "3");

		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_b_", "4");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_i_", "5");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_m_", "6");

		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_3_b_", "7");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_3_i_", "8");
		TUDOU_YOUKU_PIC_MAPPING_MAP.put("v_3_m_", "9");

		TUDOU_YOUKU_PIC_MAPPING_MAP.put("o", "F");
	}

	private static final String MEDIA_TYPE_TOKEN = "media_type";
	/**
	 * Fixed picture URLs in insertion order p, t, w. getMultiItemPicUrlsWithIidsAndPfs hands them
	 * to items whose media_type is 2.
	 */
	private static final Map<String, String> DEFAULT_AUDIO_PICURL = new LinkedHashMap<String, String>();

	static {
		DEFAULT_AUDIO_PICURL.put("p", "http://u3.picstore.example/8/55/68/161125434535268244145138056978472490358.jpg");
		DEFAULT_AUDIO_PICURL.put("t", "http://u3.picstore.example/0/102/18/41737190896395608587903774642502951170.jpg");
		DEFAULT_AUDIO_PICURL.put("w", "http://u3.picstore.example/0/61/16/_151210780974180589644203311043962110650.jpg");
	}

	// item ids missing from the cache are queued here for a delayed reload
	private static final DelayQueue<ItemDelayed> HTTP_DELAY_QUEUE = new DelayQueue<ItemDelayed>();
	/**
	 * Cached pool whose threads are daemons. startDelayReload places one endless loop on it per
	 * instance, so each instance keeps one thread busy here for the life of the JVM.
	 */
	private static final ExecutorService HTTP_DELAY_THREAD_POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setDaemon(true);
			return th;
		}
	});

	/**
	 * Appends the suffixes 0, 5, 10 … 35 to each mapping key: eight formats per key and 80 for the
	 * ten keys, such as b0 or v_3_m_35. Order follows the ConcurrentHashMap's iteration order,
	 * which is not insertion order.
	 */
	private static List<String> getDefaultPicFormats() {
		List<String> resultList = new LinkedList<String>();
		for (String key : TUDOU_YOUKU_PIC_MAPPING_MAP.keySet()) {
			resultList.add(key + "0");
			resultList.add(key + "5");
			resultList.add(key + "10");
			resultList.add(key + "15");
			resultList.add(key + "20");
			resultList.add(key + "25");
			resultList.add(key + "30");
			resultList.add(key + "35");
		}

		return resultList;
	}


	/**
	 * For format t, an empty result triggers a second lookup with i0, and that answer is returned
	 * instead.
	 */
	public String getItemPicUrl(int iid, String pf) {
		String result = getItemPicUrlWithIidAndPf(iid, pf);
		return ("t".equals(pf) && (StringUtils.isEmpty(result)) ? getItemPicUrlWithIidAndPf(
				iid, "i0") : result);
	}

	/**
	 * Looks up one id and one format through getMultiItemPicUrls. Returns null when either level
	 * of the map is empty.
	 */
	private String getItemPicUrlWithIidAndPf(int iid, String pf) {
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(
				Arrays.asList(iid), Arrays.asList(pf));
		if (resultMap == null || resultMap.isEmpty()) {
			return null;
		}
		Map<String, String> tempPicUrlMap = resultMap.get(iid);
		if (tempPicUrlMap == null || tempPicUrlMap.isEmpty()) {
			return null;
		}
		return tempPicUrlMap.get(pf);
	}

	/**
	 * For format t, ids whose URL came back empty are queried again as i0, and those answers
	 * overwrite the t results in the returned map.
	 */
	public Map<Integer, String> getItemPicUrl(Collection<Integer> iids, String pf) {
		Map<Integer, String> resultMap = getItemPicUrlWithIidsAndPf(iids, pf);
		resultMap = (resultMap == null ? new LinkedHashMap<Integer, String>()
				: resultMap);
		if (!"t".equals(pf)) {
			return resultMap;
		}
		List<Integer> noHitTPicUrlItemIdList = new LinkedList<Integer>();
		for (Integer iid : iids) {
			String picUrl = resultMap.get(iid);
			if (StringUtils.isEmpty(picUrl)) {
				noHitTPicUrlItemIdList.add(iid);
			}
		}
		if (noHitTPicUrlItemIdList.size() > 0) {
			resultMap.putAll(getItemPicUrlWithIidsAndPf(noHitTPicUrlItemIdList, "i0"));
		}
		return resultMap;
	}

	/**
	 * Flattens the lookup to an id-to-URL map for one format. Once the lookup returns anything,
	 * every requested id gets an entry, with an empty string where that id has none.
	 */
	private Map<Integer, String> getItemPicUrlWithIidsAndPf(Collection<Integer> iids,
			String pf) {
		Map<Integer, String> resultPicMap = new LinkedHashMap<Integer, String>();
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(
				new LinkedList<Integer>(iids), Arrays.asList(pf));
		if (resultMap == null || resultMap.isEmpty()) {
			return resultPicMap;
		}
		Map<String, String> tempPicUrlMap;
		for (Integer iid : iids) {
			tempPicUrlMap = resultMap.get(iid);
			resultPicMap.put(iid, tempPicUrlMap != null && !tempPicUrlMap.isEmpty() ? tempPicUrlMap.get(pf) : "");
		}
		return resultPicMap;
	}

	/**
	 * When t was requested but came back empty, it is filled with the i0 URL. pfs must not be null
	 * because of the contains check.
	 */
	public Map<String, String> getItemPicUrl(int iid, Collection<String> pfs) {		
		Map<String, String> resultMap = getItemPicUrlWithIidAndPfs(
				iid, pfs);
		resultMap = (resultMap == null ? new LinkedHashMap<String, String>()
				: resultMap);
		if (!pfs.contains("t")) {
			return resultMap;
		}
		if(!StringUtils.isEmpty(resultMap.get("t"))) {
			return resultMap;
		}
		resultMap.put("t", getItemPicUrlWithIidAndPf(iid, "i0"));
		return resultMap;
	}

	/**
	 * Returns null when the lookup has entries but none for this id. getItemPicUrl above replaces
	 * that null with an empty map.
	 */
	private Map<String, String> getItemPicUrlWithIidAndPfs(int iid,
			Collection<String> pfs) {
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(
				Arrays.asList(iid), new LinkedList<String>(pfs));
		if (resultMap == null || resultMap.isEmpty()) {
			return new LinkedHashMap<String, String>();
		}
		Map<String, String> tempPicUrlMap = resultMap.get(iid);
		return tempPicUrlMap;
	}

	/**
	 * Adds a t fallback on top of the core lookup: each id whose t URL is empty gets the i0 URL
	 * stored under t, and an inner map is created if needed. pfs must not be null here because of
	 * the contains check.
	 */
	public Map<Integer, Map<String, String>> getMultiItemPicUrls(
			Collection<Integer> iids, Collection<String> pfs) {
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrlsWithIidsAndPfs(
				iids, pfs);
		resultMap = (resultMap == null ? new LinkedHashMap<Integer, Map<String, String>>()
				: resultMap);
		if (!pfs.contains("t")) {
			return resultMap;
		}
		List<Integer> noHitTPicUrlItemIdList = new LinkedList<Integer>();
		Map<String, String> tempResultMap;
		for (Integer iid : iids) {
			tempResultMap = resultMap.get(iid);
			tempResultMap = (tempResultMap == null ? new LinkedHashMap<String, String>()
					: tempResultMap);
			if (StringUtils.isEmpty(tempResultMap.get("t"))) {
				noHitTPicUrlItemIdList.add(iid);
			}
		}
		if (noHitTPicUrlItemIdList.size() > 0) {
			Map<Integer, String> tempI0PicMap = getItemPicUrlWithIidsAndPf(
					noHitTPicUrlItemIdList, "i0");
			if (tempI0PicMap == null || tempI0PicMap.size() == 0) {
				return resultMap;
			}
			for (Integer iid : tempI0PicMap.keySet()) {
				tempResultMap = resultMap.get(iid);
				tempResultMap = (tempResultMap == null ? new LinkedHashMap<String, String>()
						: tempResultMap);
				tempResultMap.put("t", tempI0PicMap.get(iid));
				resultMap.put(iid, tempResultMap);
			}
		}
		return resultMap;
	}

	/**
	 * Core picture lookup, in this order: a multi-get of iid_image_ entries, HTTP for ids still
	 * without an entry, a second multi-get if HTTP returns nothing, fixed URLs for media_type 2
	 * items, and finally a default p URL for any id lacking one when p is wanted. A null or empty
	 * pfs means every format. Any Throwable returns an empty map.
	 */
	private Map<Integer, Map<String, String>> getMultiItemPicUrlsWithIidsAndPfs(
			Collection<Integer> iids, Collection<String> pfs) {
		if (iids == null || iids.isEmpty()) {
			return new LinkedHashMap<Integer, Map<String, String>>();
		}
		List<Integer> tempItemIdList = new LinkedList<Integer>(iids);
		Map<Integer, Map<String, String>> resultMap = new LinkedHashMap<Integer, Map<String, String>>();
		try {
			String[] keys = new String[tempItemIdList.size()];
			for (int i = 0; i < tempItemIdList.size(); i++) {
				keys[i] = MEMCACHED_KEY_ITEMIMAGE + tempItemIdList.get(i);
			}
			MemcachedClient mc = this.getMemCacheClient("itemx");
			Map<String, Object> memResultMap = this.getMulti(mc,
					Arrays.asList(keys));
			List<Integer> auList = new ArrayList<Integer>();
			logger.debug(">>>>>>>>>>>>>>>> the memResultMap from the memcache is the : "
					+ JsonTool.writeValueAsString(memResultMap));
			if (memResultMap != null && !memResultMap.isEmpty()) {
				for (String key : memResultMap.keySet()) {
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					String jsonStr = (String) memResultMap.get(key);
					if (!StringUtils.isEmpty(jsonStr) && (!jsonStr.equals("NULL"))) {
						int itemId = Integer.valueOf(key
								.substring(MEMCACHED_KEY_ITEMIMAGE.length()));
						boolean isYouku = SourceTypeTool.getSourceTypeByItemId(itemId).isYouku();
						Map<String, Object> tempMap = JsonTool.readValue(jsonStr, Map.class);
						String picf = "";
						Map<String, String> picTempMap = new LinkedHashMap<String, String>();
						if (tempMap != null && !tempMap.isEmpty()) {
							if (tempMap.containsKey(MEDIA_TYPE_TOKEN)) {
								// Items with media_type 2 are only recorded at this point. Because
								// they have no entry in resultMap, they also go through the HTTP
								// step below before their fixed URLs are applied.
								int mt = (Integer)tempMap.get(MEDIA_TYPE_TOKEN);
								if(mt == 2) {
									logger.debug(">>>>>>>>>>>> the media type is the : " + mt);
									auList.add(itemId);
									continue;
								}
							}
							for (String pf : tempMap.keySet()) {
								if (StringUtils.isEmpty(pf)) {
									continue;
								}
								// A format key ending in _i is reduced to its base name, so p_i
								// becomes p. Filtering by pfs uses the base name. The token comes
								// from the base key if it has a value, otherwise from the _i key.
								picf = (pf.endsWith("_i") ? pf.substring(0,
										pf.length() - 2) : pf);
								if (pfs == null || pfs.size() == 0
										|| pfs.contains(picf)) {	
									String picUrlToken = (String) tempMap.get(picf);
									if(StringUtils.isEmpty(picUrlToken)) {
										picUrlToken = (String) tempMap.get(pf);
										if(StringUtils.isEmpty(picUrlToken)) {
											continue;
										}
									}
									// Flagged source types keep the stored token as the URL. Other
									// items have the URL built by the static getItemPicUrl, on an
									// i host when the key ended in _i and on a g host otherwise.
									picTempMap
										.put(picf,
												(isYouku ? picUrlToken
														: getItemPicUrl(itemId,
																picUrlToken,
																pf.endsWith("_i"))));
								}
							}
							resultMap.put(itemId, picTempMap);
						}
					}
				}
			}
			// Ids without a parsed entry are left for HTTP: misses, NULL markers, media_type 2
			// items and hits whose map was empty.
			tempItemIdList.removeAll(resultMap.keySet());
			logger.debug(">>>>>>>>>>>>>>>> the iids is the : " + tempItemIdList);
			if(tempItemIdList.size() > 0) {
				keys = new String[tempItemIdList.size()];
				// HTTP answers map id strings to format-to-URL maps and are stored as they are,
				// without token expansion or format filtering.
				String jsonStrResult = getMultiItemImageJSONViaHttp(tempItemIdList, new LinkedList<String>(pfs));
				logger.debug(">>>>>>>>>>>>>>>>>>> get the result via http , the result is the : " + jsonStrResult);
				if(!StringUtils.isEmpty(jsonStrResult)) {
					Map<String, Map<String, String>> tempAllMap = JsonTool.readValue(jsonStrResult, Map.class);
					if(tempAllMap != null && !tempAllMap.isEmpty()) {
						int iid = -1;
						for(String itemId : tempAllMap.keySet()) {
							if(StringUtils.isEmpty(itemId)) {
								continue;
							}
							iid = Integer.valueOf(itemId);
							resultMap.put(iid, tempAllMap.get(itemId));
						}
					}
				} else {
					// With an empty HTTP body, the cache is read again for the same ids and parsed
					// exactly as in the first pass.
					for (int i = 0; i < tempItemIdList.size(); i++) {
						keys[i] = MEMCACHED_KEY_ITEMIMAGE + tempItemIdList.get(i);
					}
					mc = this.getMemCacheClient("itemx");
					memResultMap = this.getMulti(mc,
							Arrays.asList(keys));
					if(memResultMap != null && memResultMap.size() > 0) {
						for (String key : memResultMap.keySet()) {
							if (StringUtils.isEmpty(key)) {
								continue;
							}
							String jsonStr = (String) memResultMap.get(key);
							if (!StringUtils.isEmpty(jsonStr) && (!jsonStr.equals("NULL"))) {
								int itemId = Integer.valueOf(key
										.substring(MEMCACHED_KEY_ITEMIMAGE.length()));
								boolean isYouku = SourceTypeTool.getSourceTypeByItemId(itemId).isYouku();
								Map<String, Object> tempMap = JsonTool.readValue(jsonStr, Map.class);
								String picf = "";
								Map<String, String> picTempMap = new LinkedHashMap<String, String>();
								if (tempMap != null && !tempMap.isEmpty()) {
									if (tempMap.containsKey(MEDIA_TYPE_TOKEN)) {
										int mt = (Integer)tempMap.get(MEDIA_TYPE_TOKEN);
										if(mt == 2) {
											logger.debug(">>>>>>>>>>>> the media type is the : " + mt);
											auList.add(itemId);
											continue;
										}
									}
									for (String pf : tempMap.keySet()) {
										if (StringUtils.isEmpty(pf)) {
											continue;
										}
										picf = (pf.endsWith("_i") ? pf.substring(0,
												pf.length() - 2) : pf);
										if (pfs == null || pfs.size() == 0
												|| pfs.contains(picf)) {	
											String picUrlToken = (String) tempMap.get(picf);
											if(StringUtils.isEmpty(picUrlToken)) {
												picUrlToken = (String) tempMap.get(pf);
												if(StringUtils.isEmpty(picUrlToken)) {
													continue;
												}
											}
											picTempMap
												.put(picf,
														(isYouku ? picUrlToken
																: getItemPicUrl(itemId,
																		picUrlToken,
																		pf.endsWith("_i"))));
										}
									}
									resultMap.put(itemId, picTempMap);
								}
							}
						}
					}
				}
			}
			// For media_type 2 items, the requested p, t and w formats get the fixed URLs,
			// replacing any found earlier. With no pfs, all three are copied in.
			if (auList != null && auList.size() != 0) {
				for(Integer itemId : iids) {
					if(auList.contains(itemId)) {
						Map<String, String> resultTempMap = resultMap.get(itemId);
						if(resultTempMap == null) {
							resultTempMap = new LinkedHashMap<String, String>();
						}
						if(pfs != null && pfs.size() != 0) {
							if(pfs.contains("p")) {
								resultTempMap.put("p", DEFAULT_AUDIO_PICURL.get("p"));
							}
							if(pfs.contains("t")) {
								resultTempMap.put("t", DEFAULT_AUDIO_PICURL.get("t"));
							}
							if(pfs.contains("w")) {
								resultTempMap.put("w", DEFAULT_AUDIO_PICURL.get("w"));
							}
							resultMap.put(itemId, resultTempMap);
							continue;
						}
						resultTempMap.putAll(DEFAULT_AUDIO_PICURL);
						resultMap.put(itemId, resultTempMap);
					}
				}
			}
			// Every requested id whose map lacks p, including ids with no map at all, gets the URL
			// from getItemDefaultPicUrl for p.
			if (pfs == null || pfs.isEmpty() || pfs.contains("p")) {
				Map<String, String> resultTempMap;
				for (Integer itemId : iids) {
					resultTempMap = resultMap.get(itemId);
					if (resultTempMap == null || resultTempMap.isEmpty()) {
						resultTempMap = new LinkedHashMap<String, String>();
						if (resultTempMap.containsKey("p")) {
							continue;
						}
						resultTempMap.put("p", getItemDefaultPicUrl(itemId, "p"));
						resultMap.put(itemId, resultTempMap);
					} else if (!resultTempMap.containsKey("p")) {
						resultTempMap.put("p", getItemDefaultPicUrl(itemId, "p"));
						resultMap.put(itemId, resultTempMap);
					}
				}
			}
		} catch (Throwable e) {
			logger.error("", e);
			return new LinkedHashMap<Integer, Map<String, String>>();
		}
		return resultMap;
	}
	
	private static String getItemPicUrl(int iid, String picToken, boolean iMark) {
		StringBuilder picUrl = new StringBuilder();
		picUrl.append("http://").append(iMark ? "i" : "g").append(iid % 4 + 1).append(".picstore.example").append(picToken);
		return picUrl.toString();
	}

	/**
	 * Flagged source types use the item's own picurl, fetched through getItemById (cache or HTTP),
	 * or an empty string when the item is unknown. Other ids get a URL derived from the id alone.
	 * For example, 12345 is padded to 000012345 and split into 000/012/345 on i host 12345 % 4 + 1
	 * = 2. The token follows, with .webp for tokens starting with wp and .jpg otherwise, giving
	 * .../000/012/345/p.jpg.
	 */
	private String getItemDefaultPicUrl(int iid, String picToken) {
		if (SourceTypeTool.getSourceTypeByItemId(iid).isYouku()) {
			Item item = this.getItemById(iid);
			if (item != null) {
				return item.getPicurl();
			}
			return "";
		}
		StringBuilder picUrl = new StringBuilder();
		String itemId = String.valueOf(iid);
		picUrl.append("http://i").append(iid % 4 + 1).append(".picstore.example/");
		// left-pad the id with zeros to nine digits
		while (itemId.length() < 9) {
			itemId = "0" + itemId;
		}
		picUrl.append(itemId.substring(0, 3)).append("/")
				.append(itemId.substring(3, 6)).append("/")
				.append(itemId.substring(6, 9)).append("/").append(picToken)
				.append(picToken.startsWith("wp") ? ".webp" : ".jpg");
		return picUrl.toString();
	}



	/**
	 * GET with the ids in iids and, when given, the formats in pfs, both comma-joined. xmem=true
	 * is sent unconditionally.
	 */
	private String getMultiItemImageJSONViaHttp(List<Integer> iids,
			List<String> pfList) {
		if ((iids == null) || (iids.isEmpty())) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(
				getPropValue(ITEMIMAGE_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(this.app);
		reqUrl.append("&m=getMultiItemPicUrls");
		reqUrl.append("&xmem=true");
		reqUrl.append("&iids=").append(listToStr(iids, ","));
		if (pfList != null && pfList.size() > 0) {
			reqUrl.append("&pfs=").append(listToStr(pfList, ","));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		return jsonStr;
	}

	/**
	 * Same contract as getItemsByIds: null for null input, request order, and null entries for
	 * misses.
	 */
	public List<Item> getJsonItemsByIds(List<Integer> itemIds) {
		List<Item> result = new LinkedList<Item>();
		if (itemIds == null) {
			return null;
		}
		if (itemIds.size() == 0) {
			return result;
		}
		Map<Integer, Item> ret = getJsonItemsMapByIds(itemIds);

		for (Integer itemId : itemIds) {
			Item item = ret.get(itemId);
			result.add(item);
		}
		return result;
	}
	
	/**
	 * GET with ids, json=true and xmem=true. An empty body is retried once, and the NULL marker is
	 * checked only on that retry. The body maps id strings to item JSON strings, and each
	 * non-empty, non-NULL value is deserialised into an Item and packed: {"5":"{...}","6":"NULL"}
	 * yields only 5. A failure returns what was parsed so far.
	 */
	private Map<Integer, Item> getJsonItemsMapByIdsViaHttp(List<Integer> itemIds) {
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		try {
			if ((itemIds == null) || (itemIds.size() == 0)) {
				return resultMap;
			}
			StringBuilder reqUrl = new StringBuilder(getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=").append(this.app).append("&method=getMultiItem");
			reqUrl.append("&ids=" + listToStr(itemIds, ","));
			reqUrl.append("&json=true");
			reqUrl.append("&xmem=true");	
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
			if(StringUtils.isEmpty(jsonResult)) {
				jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
				if(StringUtils.isEmpty(jsonResult) || jsonResult.equals("NULL")) {
					return resultMap;
				}
			} 
			Map<String, String> resultTempMap = JsonTool.readValue(jsonResult, Map.class);
			if(resultTempMap != null && resultTempMap.size() > 0) {
				for(String iidStr : resultTempMap.keySet()) {
					if(StringUtils.isEmpty(iidStr)) {
						continue;
					}
					String itemJsonInfoStr = resultTempMap.get(iidStr);
					if(!StringUtils.isEmpty(itemJsonInfoStr) && !itemJsonInfoStr.equals("NULL")) {
						resultMap.put(Integer.valueOf(iidStr), packed(JsonTool.readValue(itemJsonInfoStr, Item.class)));
					}
				} 
			}
			return resultMap;
		} catch (Throwable e) {
			logger.error("", e);
		}
		return resultMap;
	}
	
	/**
	 * Sends the same request as getJsonItemsMapByIdsViaHttp and parses it the same way. The delay
	 * loop in startDelayReload ignores the returned map.
	 */
	private Map<Integer, Item> notifyItemViaHttp(List<Integer> itemIds) {
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		try {
			if ((itemIds == null) || (itemIds.size() == 0)) {
				return resultMap;
			}
			StringBuilder reqUrl = new StringBuilder(getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=").append(this.app).append("&method=getMultiItem");
			reqUrl.append("&ids=" + listToStr(itemIds, ","));
			reqUrl.append("&json=true");
			reqUrl.append("&xmem=true");	
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
			if(StringUtils.isEmpty(jsonResult)) {
				jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
				if(StringUtils.isEmpty(jsonResult) || jsonResult.equals("NULL")) {
					return resultMap;
				}
			} 
			Map<String, String> resultTempMap = JsonTool.readValue(jsonResult, Map.class);
			if(resultTempMap != null && resultTempMap.size() > 0) {
				for(String iidStr : resultTempMap.keySet()) {
					if(StringUtils.isEmpty(iidStr)) {
						continue;
					}
					String itemJsonInfoStr = resultTempMap.get(iidStr);
					if(!StringUtils.isEmpty(itemJsonInfoStr) && !itemJsonInfoStr.equals("NULL")) {
						resultMap.put(Integer.valueOf(iidStr), packed(JsonTool.readValue(itemJsonInfoStr, Item.class)));
					}
				} 
			}
			return resultMap;
		} catch (Throwable e) {
			logger.error("", e);
		}
		return resultMap;
	}
	
	/**
	 * Groups the ids into batches of 50 for getJsonItemsMapByIdsBatch, so 120 ids give batches of
	 * 50, 50 and 20. A batch is flushed when the 51st id arrives, before that id is added. Later
	 * batches overwrite earlier entries for repeated ids.
	 */
	public Map<Integer, Item> getJsonItemsMapByIds(Collection<Integer> itemIds) {
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return resultMap;
		}
		List<Integer> tempItemIdList = new LinkedList<Integer>();
		for (Integer itemId : itemIds) {
			if (tempItemIdList.size() == 50) {
				Map<Integer, Item> tempResultMap = getJsonItemsMapByIdsBatch(tempItemIdList);
				if (tempResultMap != null && tempResultMap.size() > 0) {
					resultMap.putAll(tempResultMap);
				}
				tempItemIdList = new LinkedList<Integer>();
			}
			tempItemIdList.add(itemId);
		}
		if (tempItemIdList.size() > 0) {
			Map<Integer, Item> tempResultMap = getJsonItemsMapByIdsBatch(tempItemIdList);
			if (tempResultMap != null && tempResultMap.size() > 0) {
				resultMap.putAll(tempResultMap);
			}
		}
		return resultMap;
	}
	
	/**
	 * Does one multi-get of iid_json_ keys for the batch. An absent or empty value is a miss
	 * (negative ids are not refetched), and the NULL marker is a known absence. Any other value is
	 * item JSON to deserialise and pack. Cached values must be Strings; another type throws out of
	 * this method.
	 */
	private Map<Integer, Item> getJsonItemsMapByIdsBatch(Collection<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return result;
		}
		MemcachedClient mc = getMemCacheClient("itemx");
		String[] keys = new String[itemIds.size()];
		int i = 0;
		for (Integer id : itemIds) {
			keys[i++] = MEMCACHED_KEY_ITEM_JSON + id;
		}
		long time = System.currentTimeMillis();
		Map<String, Object> itemMap = this.getMulti(mc, Arrays.asList(keys));
		// Logs the elapsed time at debug level only when it exceeds 50 ms.
		debugTimeCost(">>>>>getJsonItemsMapByIdsBatch , get items : "	+ keys.length + " from mem cost : ", time, 50);	
		logger.debug(">>>>>>>>>>>>>>>>>> getJsonItemsMapByIds , the itemMap is the : " + JsonTool.writeValueAsString(itemMap));
		List<Integer> notHitList = new ArrayList<Integer>();
		i = 0;
		for (Integer iid : itemIds) {
			String itemJsonInfo = (String) itemMap.get(keys[i++]);
			if (StringUtils.isEmpty(itemJsonInfo)) {
				if (iid >= 0) {
					notHitList.add(iid);
				}
			} else {
				try {
					if (!itemJsonInfo.equals("NULL")) {
						result.put(iid, packed(JsonTool.readValue(itemJsonInfo, Item.class)));
					}
				} catch (Exception ex) {
					logger.error("", ex);
				}
			}
		}
		if (notHitList.size() > 0) {
			keys = new String[notHitList.size()];
			i = 0;
			time = System.currentTimeMillis();
			// Misses go to HTTP. If that returns nothing, the cache is read once more for the
			// misses and whatever it holds is added, keyed by each item's own getItemID.
			Map<Integer, Item> noHitItems = getJsonItemsMapByIdsViaHttp(notHitList);
			debugTimeCost(">>>>>getJsonItemsMapByIdsBatch , get items : "	+ notHitList.size() + " from mem http : ", time, 50);
			if(noHitItems == null || noHitItems.isEmpty()) {
				for (Integer id : notHitList) {
					keys[i++] = MEMCACHED_KEY_ITEM_JSON + id;
				}
				itemMap = this.getMulti(mc, Arrays.asList(keys));
				if(itemMap != null && itemMap.size() > 0) {
					for(Object obj : itemMap.values()) {
						if(obj == null) {
							continue;
						}
						String itemJsonInfo = (String) obj;
						try {
							if (!itemJsonInfo.equals("NULL")) {
								Item item = packed(JsonTool.readValue(itemJsonInfo, Item.class));
								if(item != null) {
									noHitItems.put(item.getItemID(), item);
								}
							}
						} catch (Exception ex) {
							logger.error("", ex);
						}
					}
				}
			}
			result.putAll(noHitItems);
		}
		return result;
	}
	
	/**
	 * Cache-only read with the same hit rules as getJsonItemsMapByIdsBatch, and only hits are
	 * returned. Instead of calling HTTP, each missed non-negative id is queued as an ItemDelayed
	 * with arguments 1 and one second in nanoseconds (1,000,000,000). The loop from
	 * startDelayReload later passes queued ids to notifyItemViaHttp.
	 */
	public Map<Integer, Item> getDelayItemsMapByIds(Collection<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return result;
		}
		MemcachedClient mc = getMemCacheClient("itemx");
		String[] keys = new String[itemIds.size()];
		int i = 0;
		for (Integer id : itemIds) {
			keys[i++] = MEMCACHED_KEY_ITEM_JSON + id;
		}
		Map<String, Object> itemMap = this.getMulti(mc, Arrays.asList(keys));
		logger.debug(">>>>>>>>>>>>>>>>>> getDelayItemsMapByIds , the itemMap is the : " + JsonTool.writeValueAsString(itemMap));
		List<Integer> notHitList = new ArrayList<Integer>();
		i = 0;
		for (Integer iid : itemIds) {
			String itemJsonInfo = (String) itemMap.get(keys[i++]);
			if (StringUtils.isEmpty(itemJsonInfo)) {
				if (iid >= 0) {
					notHitList.add(iid);
				}
			} else {
				try {
					if (!itemJsonInfo.equals("NULL")) {
						result.put(iid, packed(JsonTool.readValue(itemJsonInfo, Item.class)));
					}
				} catch (Exception ex) {
					logger.error("", ex);
				}
			}
		}
		if (notHitList.size() > 0) {
			for (Integer itemId : notHitList) {
				HTTP_DELAY_QUEUE.put(new ItemDelayed(itemId,
						1, TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS)));
			}
		}
		return result;
	}
	
	/**
	 * Single-item JSON read: memcached first, then a GET with json=true and xmem=true on a miss,
	 * then memcached again if HTTP returned nothing. The NULL marker at any stage gives null. So
	 * does any Throwable, including a cached value that is not a String.
	 */
	public Item getJsonItemById(int iid) {
		if (iid <= 0) {
			return null;
		}
		try {
			MemcachedClient mc = getMemCacheClient("itemx");
			long time = System.currentTimeMillis();
			String itemJsonInfo = (String) mc.get(MEMCACHED_KEY_ITEM_JSON + iid);
			debugTimeCost(">>>>>getJsonItemById , get item from mem cost : ", time, 50);	
			logger.debug(">>>>>>>>>>>>>>>>>>>getItemJsonInfoById for the iid : "
					+ iid + ", " + "the itemJsonInfo from memcache is the : "
					+ itemJsonInfo);
			if (StringUtils.isEmpty(itemJsonInfo)) {
				StringBuilder reqUrl = new StringBuilder(getPropValue(SINGLEITEM_URL_PROP));
				reqUrl.append("?app=");
				reqUrl.append(this.app);
				reqUrl.append("&iid=");
				reqUrl.append(iid);
				reqUrl.append("&json=true");
				reqUrl.append("&xmem=true");
				time = System.currentTimeMillis();
				itemJsonInfo = getUrlContent(reqUrl.toString(), true, CHARSET);			
				debugTimeCost(">>>>>getJsonItemById , get item from http cost : ", time, 50);				
				logger.debug(">>>>>>>>>>>>>>>>>>>getJsonItemById , the itemJsonInfo from http is the : "	+ itemJsonInfo + " for "+iid);
				if (StringUtils.isEmpty(itemJsonInfo)) {
					itemJsonInfo = (String) mc.get(MEMCACHED_KEY_ITEM_JSON + iid);	
					if(StringUtils.isEmpty(itemJsonInfo)) {
						return null;
					}
					if(itemJsonInfo.equals("NULL")) {
						return null;
					}
					return packed(JsonTool.readValue(itemJsonInfo, Item.class));
				}
				if(itemJsonInfo.equals("NULL")) {
					return null;
				}
				return packed(JsonTool.readValue(itemJsonInfo, Item.class));
			} else if(itemJsonInfo.equals("NULL")) {
				return null;
			}
			return packed(JsonTool.readValue(itemJsonInfo, Item.class));
		} catch (Throwable e) {
			logger.error("", e);
			return null;
		}
	}
	
	/**
	 * Returns null instead of throwing when the HTTP client fails, after logging the exception
	 * text. Callers treat null as no response.
	 */
	private String getUrlContent(String httpAddr, boolean isGet, String charset) {
        try {
            return this.httpLongClient.getUrlContent(httpAddr, isGet, charset);
        } catch (Exception ex) {
            logger.error(">>>>>>>>>>>>>> itemApiClient  , getUrlContent error : " + StrUtils.ex2Str(ex));
            return null;
        }
    }
	
	/**
	 * Variant that takes a parameter map, used by the calls made with isGet false.
	 */
	private String getUrlContent(String httpAddr, boolean isGet, Map<String, Object> params, String charset) {
        try {
            return this.httpLongClient.getUrlContent(httpAddr, isGet, params, charset);
        } catch (Exception ex) {
            logger.error(">>>>>>>>>>>>>> itemApiClient  , getUrlContent error : " + StrUtils.ex2Str(ex));
            return null;
        }
    }

	public int getSoTimeOut() {
		return soTimeOut;
	}

	/**
	 * Only the field changes; the HTTPLongClient was built in the constructor with the value
	 * current at that time.
	 */
	public void setSoTimeOut(int soTimeOut) {
		this.soTimeOut = soTimeOut;
	}
	
	/**
	 * Logs only slow operations: with delay 50, a cost of 73 ms logs the message followed by 73,
	 * while 40 ms logs nothing.
	 */
	private static void debugTimeCost(String logInfo, long beginTime, long delay) {
		long cost = System.currentTimeMillis() - beginTime;
		if(cost > delay) {
			logger.debug(logInfo + cost);
		}
	}
	
	/**
	 * Returns the client's multi-get result, or an empty map after a timeout, interrupt or
	 * memcached error, each logged at info level. Callers then treat every key as a miss.
	 */
	private Map<String, Object> getMulti(MemcachedClient memcachedClient, Collection<String> keys) {
		Map<String, Object> resultMap =  new LinkedHashMap<String, Object>();
		try {
			resultMap = memcachedClient.get(keys);
		} catch (TimeoutException ex) {
			logger.info(">>>>>>getMulti , " + StrUtils.ex2Str(ex));	
		} catch (InterruptedException ex) {
			logger.info(">>>>>>getMulti , " + StrUtils.ex2Str(ex));	
		} catch (MemcachedException ex) {
			logger.info(">>>>>>getMulti , " + StrUtils.ex2Str(ex));	
		}
		return resultMap;
	}
	
	/**
	 * Prints substring experiments. For v_3_m_35 the last underscore is at index 5, so the two
	 * parts are v_3_m_ and 35. For v15 the substring from index 1 is 15. The last line prints a
	 * Date built from a fixed epoch value.
	 */
	public static void main(String[] args) {
		String testStr = "v_3_m_35";
		System.out.println(testStr.substring(0, testStr.lastIndexOf("_") + 1));
		System.out.println(testStr.substring(testStr.lastIndexOf("_") + 1, testStr.length()));
		String testStr2 = "v15";
		System.out.println(testStr2.substring(1, testStr2.length()));
		
		System.out.println(new Date(1372317740000L));
	}

}
