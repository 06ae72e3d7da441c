/*
 * Resolves item records, play, comment, dig and per-user item counts, segment lists and picture
 * URLs, reading memcached pools first and falling back to HTTP endpoints whose base URLs come from
 * getPropValue. Most lookups share one shape: build keys as a prefix plus id, call getMulti,
 * collect the misses, request those over HTTP (often with xmem=true), then either parse the body
 * or read the cache again. Item JSON becomes Item objects that pass through packed, which formats
 * display fields once per object. The constructor starts two daemon threads: one refreshes the
 * static banned-check set, the other drains HTTP_DELAY_QUEUE, which getDelayItemsMapByIds fills.
 * Every request URL carries the app field set through setApp.
 */
package com.eltevel.itemviewsrv.client;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.model.ItemSeg;
import com.eltevel.itemviewsrv.model.JsonTestItem;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.HTTPLongClient;
import com.eltevel.utils.client.MemcachedClientAdapter;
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
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

/**
 * 获取媒体信息,与播放数量
 */
public class ItemAPIClient extends BaseClient {
	/**
	 * 批量获取item
	 */
	private static final String MULTIITEM_URL_PROP = "api.url.multiItem";
	/**
	 * Property name of the endpoint used by fillItemsMapByIdsViaHttp. Only whether that response
	 * body is blank is checked; the fetched items are then read back from the "items" cache.
	 */
	private static final String FILLMULTIITEM_URL_PROP = "api.url.fillMultiItem";
	/**
	 * 获取单个item
	 */
	private static final String SINGLEITEM_URL_PROP = "api.url.singleItem";
	/**
	 * 获取播放数量
	 */
	private static final String PLAYTIMES_URL_PROP = "api.url.playTimes";
	/**
	 * item操作接口
	 */
	private static final String ITEMOP_URL_PROP = "api.url.itemApi";

	/**
	 * 获取评论数量 数量
	 */
	private static final String COMMENTOP_URL_PROP = "api.url.commentApi";
	/**
	 * 获取踩或者顶数量
	 */
	private static final String DIGOP_URL_PROP = "api.url.digAndBuryApi";
	
	/**
	 * 获取屏蔽的审核值
	 */
	private static final String CHECKED_URL_PROP = "api.url.banCheckedApi";
	
	/**
	 * 获取itemSeg
	 */
	private static final String ITEMSEG_URL_PROP = "api.url.itemSeg";
	
	/**
	 * 获取itemImage
	 */
	private static final String ITEMIMAGE_URL_PROP = "api.url.itemImage";

	/**
	 * 获取item信息的memcache key
	 */
	private static final String MEMCACHED_KEY_ITEM = "iid_";
	/**
	 * 获取item json信息的memcache key
	 */
	private static final String MEMCACHED_KEY_ITEM_JSON = "iid_json_";
	/**
	 * 获取播放数量的memcache key
	 */
	private static final String MEMCACHED_KEY_PLAYTIMES = "item_his_pt_";

	/**
	 * 获取计数器cache key
	 */
	private static final String MEMCACHED_KEY_ITEM_COUNT = "ic_";
	/**
	 * 获取计数器cache key
	 */
	private static final String MEMCACHED_KEY_TOTALCOMMENT = "tudou_real_item_cnt_";
	/**
	 * 获取计数器cache key
	 */
	private static final String MEMCACHED_KEY_DIG_COUNT = "dig_count_";
	/**
	 * 获取图片信息 memcache key
	 */
	public static final String MEMCACHED_KEY_ITEMIMAGE = "iid_image_";

	private static final Logger logger = Logger.getLogger(ItemAPIClient.class);
	/**
	 * 字符集
	 */
	private static final String CHARSET = "GBK";
	/**
	 * Read once by the constructor to build httpLongClient. Calling setSoTimeOut after
	 * construction updates only this field, not the client already built.
	 */
	private int soTimeOut = 200;
	/**
	 * Every HTTP call in the class goes through the two getUrlContent wrappers, which use this
	 * client and turn any exception into a logged null.
	 */
	private HTTPLongClient httpLongClient;
	


	/**
	 * 名字空间
	 */
	private String app;

	/**
	 * 被屏蔽的审核值
	 */
	private static Set<Integer> banCheckedValues;
	/**
	 * 重新加载数据的时间周期
	 */
	private long checkedValuePeriod = 2 * 60 * 1000;

	/**
	 * itemSegMap中的segJson中MP4的playtype列表
	 */
	private static final List<String> ITEM_SEG_MP4_PLAYTYPE_LIST = Arrays.asList(new String[] { "52", "53", "54", "55" });
	/**
	 * 土豆，优酷的picUrl 映射关系
	 */
	private static final Map<String, String> TUDOU_YOUKU_PIC_MAPPING_MAP = new ConcurrentHashMap<String, String>();
	static{
		// getDefaultPicFormats reads only the keys of this map. The keys are picture-format
		// prefixes, and each one is expanded into eight numbered formats.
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

	/**
	 * Key in a cached image JSON map. getMultiItemPicUrlsWithIidsAndPfs treats a value of 2 as an
	 * audio item and gives it the default pictures instead of building URLs.
	 */
	private static final String MEDIA_TYPE_TOKEN = "media_type";

	/**
	 * 默认的音频图片URL
	 */
	private static final Map<String, String> DEFAULT_AUDIO_PICURL = new LinkedHashMap<String, String>();
	static {
		// One default picture per format p, t and w. LinkedHashMap keeps this order when putAll
		// copies all three for a request that has no format list.
		DEFAULT_AUDIO_PICURL.put("p", "http://u3.imgcdn.example/8/55/68/161125434535268244145138056978472490358.jpg");
		DEFAULT_AUDIO_PICURL.put("t", "http://u3.imgcdn.example/0/102/18/41737190896395608587903774642502951170.jpg");
		DEFAULT_AUDIO_PICURL.put("w", "http://u3.imgcdn.example/0/61/16/_151210780974180589644203311043962110650.jpg");
	}

	/**
	 * 未命中缓存的item的延迟队列
	 */
	private static final DelayQueue<ItemDelayed> HTTP_DELAY_QUEUE = new DelayQueue<ItemDelayed>();

	/**
	 * The HTTP client is built before startBanChecked because that method's first ban load already
	 * sends a request. Each instance starts two daemon threads that loop for the life of the JVM.
	 */
	public ItemAPIClient(String addr) {
		super(addr);
		httpLongClient = HTTPLongClient.newInstance(soTimeOut);
		startBanChecked();
		startDelayReload();
	}

	/**
	 * 启动定时更新黑名单模型
	 */
	private void startBanChecked() {
		// A failed first load is swallowed and banCheckedValues keeps its old value, which is null
		// at first, so isBanChecked answers false until some load succeeds.
		try {
			banCheckedValues = getBanCheckedValues();
		} catch (Throwable e) {
		}
		// The thread sleeps before each reload, so the first periodic refresh comes one full
		// period after construction. checkedValuePeriod is read on every pass, so a new value set
		// through setCheckedValuePeriod applies from the next sleep. Exceptions, including
		// interruption, are dropped and the loop continues.
		Thread th = new Thread() {
			public void run() {
				while (true) {
					try {
						sleep(checkedValuePeriod);
						banCheckedValues = getBanCheckedValues();
					} catch (Exception e) {
					}
				}
			}
		};
		// As a daemon, the thread does not keep the JVM from exiting.
		th.setDaemon(true);
		th.start();
	}

	/**
	 * 启动延迟加载线程：取出到期的未命中item，通过Http重新加载到缓存
	 */
	private void startDelayReload() {
		// Loops forever, handing the ids returned by ItemDelayed.takeDueItemIds(HTTP_DELAY_QUEUE)
		// to notifyItemViaHttp. The map it returns is discarded; only the request itself matters.
		// Exceptions are logged and the loop goes on.
		Thread th = new Thread() {
			public void run() {
				while (true) {
					try {
						notifyItemViaHttp(ItemDelayed.takeDueItemIds(HTTP_DELAY_QUEUE));
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
		};
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Static, so it reads whichever set was last assigned by any instance's refresh thread or by
	 * setBanCheckedValues. While that set is null, every value counts as not banned.
	 */
	public static boolean isBanChecked(int checkedValue) {
		if (banCheckedValues != null) {
			return banCheckedValues.contains(checkedValue);
		} else {
			return false;
		}
	}

	/**
	 * Uses the JSON cache path. Returns null for iid <= 0, for misses on both cache and HTTP, for
	 * "NULL" markers and on any failure.
	 */
	public Item getItemById(int iid) {
		return getJsonItemById(iid);
	}

	/**
	 * 从缓存取串
	 * 
	 * @param iid
	 * @return
	 */
	public Item getCachedItemById(int iid) {
		// Non-positive ids never reach the cache.
		if (iid <= 0) {
			return null;
		}
		try {
			MemcachedClientAdapter mc = getMemCacheClientAdapter("items");
			// The "items" pool holds serialized Item objects under "iid_" plus the id. The string
			// "NULL" is stored as a marker for an item known to be absent.
			Object obj = mc.get(MEMCACHED_KEY_ITEM + iid);
			if (obj == null) {
				return null;
			} else if (obj.equals("NULL")) {
				return null;
			} else {
				// Any other string value fails the cast. The Throwable catch below logs it and the
				// method returns null.
				return packed((Item) obj);
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 包装
	 * 
	 * @param item
	 */
	private Item packed(Item item) {
		// packed changes the object in place and returns that same instance. The isPacked flag
		// stops a second pass, which would otherwise see the label that replaced "vi" and relabel
		// every video as audio.
		if (item.isPacked()) {
			return item;
		}
		String type = item.getMediatype();
		if ("vi".equals(type)) {
			item.setMediatype("视频");
		} else {
			item.setMediatype("音频");
		}
		// The average rating is rounded half up, for example 3.5 becomes 4 and 2.49 becomes 2.
		float rateAvg = Float.valueOf(item.getRatingavg());
		int rate = Math.round(rateAvg);
		item.setFormatRatingavg(rate);
		item.setFormatTotalTime(Utility.getTime(item.getTotalTime()));
		// pubDate holds epoch milliseconds and is rendered by DateUtil in yyyy-MM-dd form.
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()), "yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.video.example/",
				item.getTag()));
		item.setPacked(true);
		return item;
	}
	
	/**
	 * 包装 JsonTestItem
	 * 
	 * @param item
	 */
	private JsonTestItem packedForJson(JsonTestItem item) {
		// Same steps as packed, applied to JsonTestItem and guarded by the same isPacked flag.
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
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()), "yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.video.example/",
				item.getTag()));
		item.setPacked(true);
		return item;
	}	

	public List<Item> getItemsByIds(List<Integer> itemIds) {
		List<Item> result = new LinkedList<Item>();
		// A null list returns null rather than an empty list. An empty list returns a new empty
		// list without touching any cache.
		if (itemIds == null) {
			return null;
		}
		if (itemIds.size() == 0) {
			return result;
		}
		Map<Integer, Item> ret = getItemsMapByIds(itemIds);
		// The output is aligned with the input. An id with no item adds a null entry, and a
		// repeated id repeats its item.
		for (Integer itemId : itemIds) {
			Item item = ret.get(itemId);
			result.add(item);
		}
		return result;

	}

	/**
	 * Delegates to the JSON path (itemx pool, batches of 50), not to the "items" object cache.
	 */
	public Map<Integer, Item> getItemsMapByIds(Collection<Integer> itemIds) {
		// 优先使用Json字符串
		return this.getJsonItemsMapByIds(itemIds);
	}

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

	public Map<Integer, Item> getItemsMapByIdsFromCache(Collection<Integer> itemIds) {
		// LinkedHashMap keeps insertion order: within each batch, cache hits come first, then the
		// items found after the fill request.
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return result;
		}
		int size = itemIds.size();
		MemcachedClientAdapter mc = getMemCacheClientAdapter("items");

		// Ids are processed in slices of 500, so 1200 ids give passes starting at 0, 500 and 1000.
		// A slice that Utility.safeSubArray returns as null is skipped.
		Integer[] itemIdArr = itemIds.toArray(new Integer[size]);
		// 每500条一批
		for (int start = 0; start < itemIdArr.length; start += 500) {
			Integer[] subItemIds = Utility.safeSubArray(itemIdArr, start, start + 500);
			if (subItemIds == null) {
				continue;
			}

			String[] keys = new String[subItemIds.length];
			int i = 0;
			for (Integer id : subItemIds) {
				keys[i++] = MEMCACHED_KEY_ITEM + id;
			}

			// One getMulti per slice. The keys array is parallel to subItemIds, and the shared
			// counter i keeps the two in step.
			Map<String, Object> itemMap = mc.getMulti(keys);
			List<Integer> notHitList = new LinkedList<Integer>();
			i = 0;
			for (Integer id : subItemIds) {
				Object obj = itemMap.get(keys[i++]);
				if (null == obj) {
					// 未命中
					if (id >= 0) {
						notHitList.add(id);
					}
				} else {
					try {
						// String values such as the "NULL" marker are skipped. An item is keyed by
						// its own getItemID, not by the requested id.
						if ((obj instanceof String) || obj == null) {
							// do nothing
						} else {
							Item item = (Item) obj;
							result.put(item.getItemID(), packed(item));
						}
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}

			// 填充
			if (notHitList.size() > 0) {
				// When the fill request reports a non-blank body, the missed keys are read again
				// from the same pool. Ids still absent after that read are left out of the result.
				if (fillItemsMapByIdsViaHttp(notHitList)) {
					// 如果能填充
					String[] notHitKeys = new String[notHitList.size()];
					i = 0;
					for (Integer id : notHitList) {
						notHitKeys[i++] = MEMCACHED_KEY_ITEM + id;
					}
					Map<String, Object> notHitItemMap = mc.getMulti(notHitKeys);
					i = 0;
					for (Integer id : notHitList) {
						Object obj = notHitItemMap.get(notHitKeys[i++]);
						if (null == obj) {
						} else {
							try {
								if ((obj instanceof String) || obj == null) {
								} else {
									Item item = (Item) obj;
									result.put(item.getItemID(), packed(item));
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean fillItemsMapByIdsViaHttp(List<Integer> itemIds) {
		try {
			if (itemIds == null || itemIds.size() == 0) {
				return false;
			}
			// The ids travel as a comma list in the "ids" form parameter. Returns false for an
			// empty input, an empty response or any exception.
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(FILLMULTIITEM_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=fillMultiItem");

			Map<String, Object> params = new LinkedHashMap<String, Object>();

			// 参数
			params.put("ids", listToStr(itemIds, ","));
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			// 如果取到了，设置下
			if (StringUtils.isNotBlank(jsonResult) || "success".equals(jsonResult)) {
				return true;
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return false;
	}

	/**
	 * Parses the response as a JSON array and converts each element with parseItem. Null results
	 * are skipped. A parse failure thrown by parse2JSONArray is caught, leaving the map empty or
	 * partial.
	 */
	private Map<Integer, Item> getItemsMapByIdsViaHttp(List<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		try {
			if (itemIds == null || itemIds.size() == 0) {
				return result;
			}
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=getMultiItem");

			Map<String, Object> params = new LinkedHashMap<String, Object>();

			// 参数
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
			// Each array element is assumed to be a JSONObject. An element of another type throws
			// inside the loop, the outer catch ends it, and the items gathered so far are
			// returned.
			@SuppressWarnings("unchecked")
			Iterator<JSONObject> iter = jsonArray.iterator();
			while (iter.hasNext()) {
				JSONObject obj = iter.next();
				// 无法转换返回均为null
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
	 * Single GET request. parse2JSONObject throws IllegalArgumentException on a malformed body,
	 * and nothing here catches it, so the caller receives that exception.
	 */
	private Item getItemByIdViaHttp(int iid) {
		if (iid <= 0) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(SINGLEITEM_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(app);
		reqUrl.append("&iid=");
		reqUrl.append(iid);
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}

		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		// 无法转换返回均为null

		return parseItem(parse2JSONObject(jsonStr));
	}

	/**
	 * Removes both cached forms of the item: the object entry in "items" and the JSON entry in
	 * "itemx". If the first delete throws, the second is not attempted and false is returned.
	 */
	public boolean deleteItemCache(int itemId) {
		try {
			MemcachedClientAdapter mc = getMemCacheClientAdapter("items");
			MemcachedClientAdapter mcx = getMemCacheClientAdapter("itemx");
			mc.delete(MEMCACHED_KEY_ITEM + itemId);
			mcx.delete(MEMCACHED_KEY_ITEM_JSON + itemId);
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
	}

	/**
	 * 删除播放数量缓存
	 * 
	 * @param itemId
	 * @return
	 */
	public boolean deletePlayTimesCache(int itemId) {
		try {
			// Play counts live in the "ptsmem" pool under "item_his_pt_" plus the id.
			String key = MEMCACHED_KEY_PLAYTIMES + itemId;
			MemcachedClientAdapter mc = getMemCacheClientAdapter("ptsmem");
			mc.delete(key);
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}

	}

	/**
	 * 获取播放数量
	 * 
	 * @param itemId
	 * @return
	 */
	public int getPlayTimes(int itemId) {
		// Returns 0 when neither the cache nor HTTP produced a count for the id.
		Map<Integer, Integer> resultMap = getMultiPlayTimes(Arrays.asList(itemId));
		if (resultMap == null || resultMap.isEmpty()) {
			return 0;
		} else {
			return resultMap.get(itemId);
		}
	}

	/**
	 * 获取批量视频的播放数量
	 * 
	 * @param itemIds
	 * @return
	 */
	public Map<Integer, Integer> getMultiPlayTimes(List<Integer> itemIds) {
		return getPlayTimes(itemIds);
	}

	/**
	 * A null list throws NullPointerException on purpose. The method reads cached string counts
	 * and sends only the missed ids to HTTP.
	 */
	public LinkedHashMap<Integer, Integer> getPlayTimes(List<Integer> itemIds) {
		if (itemIds == null)
			throw new NullPointerException();
		LinkedHashMap<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		if (itemIds.size() == 0) {
			return retMap;
		}
		String[] keys = new String[itemIds.size()];
		for (int i = 0; i < itemIds.size(); i++) {
			keys[i] = MEMCACHED_KEY_PLAYTIMES + itemIds.get(i);
		}

		MemcachedClientAdapter mc = getMemCacheClientAdapter("ptsmem");

		List<Integer> notHitList = new ArrayList<Integer>();
		// 播放数量
		Map<String, Object> plays = mc.getMulti(keys);
		for (int i = 0; i < itemIds.size(); i++) {
			String key = keys[i];
			// The cast sits outside the try, so a cached value that is not a String propagates to
			// the caller instead of being logged.
			String pt = (String) plays.get(key);
			if (pt == null) {
				// 未命中
				notHitList.add(itemIds.get(i));
				continue;
			}
			try {
				// Surrounding spaces are trimmed, so " 42 " gives 42, and negative counts are
				// clamped to 0. An unparsable value is logged and its id is dropped, not retried
				// over HTTP.
				int pnum = Integer.valueOf(pt.trim());
				if (pnum < 0) {
					pnum = 0;
				}
				retMap.put(itemIds.get(i), pnum);
			} catch (Exception e) {
				logger.error("" + itemIds.get(i), e);
			}
		}
		// Counts fetched over HTTP are appended after the cache hits, so the map lists hits first.
		if (notHitList.size() > 0) {
			// 没有命中
			retMap.putAll(getPlayTimesViaHttp(notHitList));
		}
		return retMap;
	}

	private Map<Integer, Integer> getPlayTimesViaHttp(List<Integer> itemIds) {
		if (itemIds == null)
			throw new NullPointerException();
		LinkedHashMap<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		if (itemIds.size() == 0) {
			return retMap;
		}
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(PLAYTIMES_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&xmem=true");
			LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
			// The "i" parameter is List.toString output, so ids 3 and 7 are sent as "[3, 7]".
			params.put("i", itemIds.toString());
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			// 返回jsonString
			String jsonRet = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			// JSONValue.parse returns null for text it cannot parse. The reply maps id strings to
			// integers, which json-simple gives as Long. Ids missing from the reply are left out.
			JSONObject result = (JSONObject) JSONValue.parse(jsonRet);
			if (result == null) {
				return retMap;
			}
			for (Integer itemId : itemIds) {
				Long play = (Long) result.get(String.valueOf(itemId));
				if (play != null) {
					retMap.put(itemId, play.intValue());
				}
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return retMap;
	}

	/**
	 * Turns one JSON object into an Item. Null or empty input returns null. Display fields are
	 * formatted here too, but the packed flag is not set.
	 */
	private Item parseItem(JSONObject result) {
		if (result == null) {
			return null;
		}
		if (result.isEmpty()) {
			return null;
		}
		Item item = new Item();
		item.setCode((String) result.get("code"));
		item.setItemID(Utility.getJSONIntProp(result, "itemID"));
		item.setStatus(Utility.getJSONIntProp(result, "status"));
		// A missing show_me defaults to 1. A Long from json-simple is narrowed to int, and any
		// other type is cast to Integer.
		Object showMe = result.get("show_me");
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
		// Any mediatype other than "vi", including a missing one, gets the audio label.
		String type = (String) result.get("mediatype");
		if ("vi".equals(type)) {
			item.setMediatype("视频");
		} else {
			item.setMediatype("音频");
		}
		// A missing comments field becomes an empty string.
		Object comments = result.get("comments");
		if (comments == null) {
			comments = "";
		}
		item.setComments((String) comments);
		item.setTotalTime(Utility.getJSONIntProp(result, "totalTime"));
		item.setFormatTotalTime(Utility.getTime(Utility.getJSONIntProp(result,
				"totalTime")));
		item.setPubDate((Long) result.get("pubdate"));
		item.setUserpic((String) result.get("userpic"));
		item.setFavorall(Utility.getJSONIntProp(result, "favorall"));
		item.setRatingall(Utility.getJSONIntProp(result, "ratingall"));
		// ratingavg must arrive as a Double. A missing value, or one written without a decimal
		// point (which json-simple gives as Long), throws here.
		double rateAvg = ((Double) result.get("ratingavg")).doubleValue();
		item.setRatingavg((float) rateAvg);
		// Rounded to the nearest whole number, for example 4.5 becomes 5.
		long rate = Math.round(rateAvg);
		item.setFormatRatingavg(Long.valueOf(rate).intValue());
		item.setTag((String) result.get("tag"));
		item.setDenyDownload(Utility.getJSONIntProp(result, "denyDownload"));
		item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()),
				"yyyy-MM-dd"));
		item.setFormatTag(Utility.getLocationHref("http://tag.video.example/",
				item.getTag()));
		// 添加新字段
		item.setNBps(Utility.getJSONIntProp(result, "nBps", -1));
		item.setNWidth((short) Utility.getJSONIntProp(result, "nWidth", -1));
		item.setNHeight((short) Utility.getJSONIntProp(result, "nHeight", -1));
		item.setItemFlag(Utility.getJSONIntProp(result, "itemFlag", 0));
		return item;
	}

	/**
	 * Empty input or the exact text "NULL" returns null. Malformed text, or JSON that is not an
	 * object, is rethrown as IllegalArgumentException carrying the input.
	 */
	private JSONObject parse2JSONObject(String jsonValue) {
		try {
			if (StringUtils.isEmpty(jsonValue)) {
				return null;
			}
			if ("NULL".equals(jsonValue)) {
				return null;
			}
			JSONParser parser = new JSONParser();
			return (JSONObject) parser.parse(new StringReader(jsonValue));
		} catch (Throwable e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue
					+ "成json对象异常", e);
		}
	}

	private JSONArray parse2JSONArray(String jsonValue) {
		try {
			if (StringUtils.isEmpty(jsonValue)) {
				return null;
			}
			// Unlike parse2JSONObject, the "NULL" check here ignores case.
			if (jsonValue.equalsIgnoreCase("NULL")) {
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
	 * Joins the elements with the separator and adds none after the last one, so [1, 2, 3] with
	 * "," gives "1,2,3". A null or empty list gives "".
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
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * 为视频评分
	 * 
	 * @param itemId
	 * @param mark
	 *            打分（最小 1，最大 5.）
	 * @return 成功或失败
	 */
	public boolean voteYourScore(int itemId, int mark) {
		// Only marks from 1 to 5 are sent; anything else returns false with no request.
		if (mark > 5 || mark <= 0) {
			return false;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMOP_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(app);
		reqUrl.append("&method=dafen");
		reqUrl.append("&itemId=");
		reqUrl.append(itemId);
		reqUrl.append("&mark=");
		reqUrl.append(mark);

		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String content = getUrlContent(reqUrl.toString(), true, CHARSET);
		// Success means the body is exactly "succ". Any other body, or a null from a failed
		// request, returns false.
		if ("succ".equals(content)) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * 通过评论数量.
	 * 
	 * @param itemId
	 * @return
	 */
	public int getCommentCountByItemId(int itemId) {
		// -1 is returned whenever the cache lookup or its parsing throws.
		int count = -1;
		try {
			MemcachedClientAdapter commentMc = getMemCacheClientAdapter("comment");
			String key = MEMCACHED_KEY_TOTALCOMMENT + itemId;
			Object value = commentMc.get(key);
			if (null == value) {
				count = getCommentCountViaHttp(itemId);
			} else {
				// The cached count must be a numeric String.
				count = Integer.valueOf((String) value);
			}

		} catch (Exception e) {
			logger.error("", e);
		}
		return count;
	}

	public Map<Integer, Integer> getMulCommentCount(List<Integer> itemIds) {
		Map<Integer, Integer> ret = new LinkedHashMap<Integer, Integer>();
		// Missed ids are collected as a comma list. The trailing comma is removed before the HTTP
		// call, so missed 4 and 9 are sent as "4,9".
		StringBuilder notHit = new StringBuilder();
		try {
			MemcachedClientAdapter commentMc = getMemCacheClientAdapter("comment");
			// A null list throws inside the try, which is caught, and an empty map is returned.
			String[] keys = new String[itemIds.size()];
			for (int i = 0; i < itemIds.size(); i++) {
				keys[i] = MEMCACHED_KEY_TOTALCOMMENT + itemIds.get(i);
			}

			Map<String, Object> values = commentMc.getMulti(keys);
			for (int i = 0; i < itemIds.size(); i++) {
				Object val = values.get(keys[i]);
				if (val == null) {
					// 没有命中
					notHit.append(itemIds.get(i)).append(",");
				} else {
					// 命中
					ret.put(itemIds.get(i), Integer.valueOf((String) val));
				}
			}

			if (notHit.length() > 0) {
				notHit.deleteCharAt(notHit.length() - 1);
				Map<Integer, Integer> notHitData = getCommentsCountViaHttp(notHit
						.toString());
				ret.putAll(notHitData);
			}

		} catch (Exception e) {
			logger.error("", e);
		}
		return ret;
	}

	private int getCommentCountViaHttp(int itemId) {
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(COMMENTOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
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
		} catch (Throwable e) {
			logger.error("", e);
			return -1;
		}
	}

	/**
	 * Every key in the reply is copied into the result, including ids that were not asked for.
	 * Each value must be a Long.
	 */
	private Map<Integer, Integer> getCommentsCountViaHttp(String ids) {
		Map<Integer, Integer> retValue = new LinkedHashMap<Integer, Integer>();

		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(COMMENTOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=getMuCmt");
			Map<String, Object> params = new LinkedHashMap<String, Object>();

			// 参数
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
				retValue.put(Integer.valueOf(itemIdStr),
						((Long) jo.get(itemIdStr)).intValue());
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return retValue;
	}

	/**
	 * 获取踩或者顶的数量
	 * 
	 * @param itemId
	 * @return
	 */
	public int getDigCountByItemId(int itemId) {
		try {
			MemcachedClientAdapter digMc = getMemCacheClientAdapter("dig");
			String countKey = MEMCACHED_KEY_DIG_COUNT + itemId;
			Object count = digMc.get(countKey);
			// On a cache miss the HTTP result, including its -1 or -2 codes, is returned as is.
			if (null == count) {
				// Cache 中没有则使用Http读取
				return getDigCountViaHttp(itemId);
			}
			return Integer.parseInt((String) count);
		} catch (Exception e) {
			// A cache failure is logged at info level and returns -1.
			logger.info("", e);
			return -1;
		}
	}

	/**
	 * Returns -1 when the body is null and -2 when the request or parsing throws.
	 */
	private int getDigCountViaHttp(int itemId) {
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(DIGOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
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
		} catch (Throwable e) {
			logger.error("", e);
			return -2;
		}
	}

	/**
	 * 获取踩或者顶的数量(批量)
	 * 
	 * @param itemIds
	 *            ：视频ID列表
	 * @return ：key，val 视频ID/踩顶数量
	 */
	public Map<Integer, Integer> getMultiDigCount(List<Integer> itemIds) {
		// The null check throws before the try, so a null list reaches the caller as an exception.
		Map<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		if (itemIds == null)
			throw new NullPointerException();
		if (itemIds.size() == 0)
			return retMap;
		try {

			MemcachedClientAdapter digMc = getMemCacheClientAdapter("dig");
			String[] keys = new String[itemIds.size()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = MEMCACHED_KEY_DIG_COUNT + itemIds.get(i);
			}
			Map<String, Object> result = digMc.getMulti(keys);
			List<Integer> notHitList = new LinkedList<Integer>();
			for (int i = 0; i < itemIds.size(); i++) {
				Object val = result.get(keys[i]);
				if (val == null) {
					// 没有命中
					notHitList.add(itemIds.get(i));
				} else {
					// String.valueOf accepts a cached value of any type before it is parsed.
					retMap.put(itemIds.get(i),
							Integer.valueOf(String.valueOf(val)));
				}
			}

			if (notHitList.size() > 0) {
				// 通过HTTP取值
				retMap.putAll(getMultiDigCountViaHttp(notHitList));
			}
		} catch (Throwable e) {
			logger.error("", e);

		}
		return retMap;
	}

	private Map<Integer, Integer> getMultiDigCountViaHttp(List<Integer> itemIds) {
		Map<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(DIGOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=mdc");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// 参数
			params.put("itemIds", listToStr(itemIds, "|"));

			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			if (jsonVal == null) {
				return retMap;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			// An id missing from the reply yields "null", which fails to parse. The outer catch
			// ends the loop, and only the ids already added stay in the map.
			for (Integer itemId : itemIds) {
				int count = Integer
						.valueOf(String.valueOf(jo.get(String.valueOf(itemId))));
				retMap.put(itemId, count);
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return retMap;
	}

	/**
	 * 更新视频信息
	 * 
	 * @param item
	 * @return
	 */
	public String updateItemInfo(Item item) {
		// Sends the editable fields as form parameters. Returns the raw response body, or null if
		// the request fails.
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=update");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// 参数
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
		} catch (Throwable e) {
			logger.error("", e);
		}
		return ret;
	}

	public String getItemPassword(int itemId) {
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=itemPwd");
			reqUrl.append("&itemId=" + itemId);
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			ret = getUrlContent(reqUrl.toString(), true, CHARSET);
			// A "NULL" reply in any letter case is reported as null.
			if ((ret == null) || ret.equalsIgnoreCase("NULL"))
				return null;
		} catch (Throwable e) {
			logger.error("", e);
		}
		return ret;
	}

	public String checkItem(int itemId, int checkValue) {
		String ret = null;
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=ckItem");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// 参数
			params.put("itemId", itemId);
			params.put("isCheck", checkValue);

			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			// Returns the raw reply, or null when the request fails.
			ret = getUrlContent(reqUrl.toString(), false, params, CHARSET);
			if (logger.isDebugEnabled()) {
				logger.debug("got http response:" + ret);
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return ret;
	}

	/**
	 * 检查服务是否正常，只确保Memcached客户端连接
	 * 
	 * @return
	 */
	public boolean safeCheck() {
		// Reports true as long as an adapter for the "items" pool can be obtained. No cache read
		// is made.
		try {
			MemcachedClientAdapter mc = getMemCacheClientAdapter("items");
			if (mc != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
	}

	/**
	 * 
	 * 计算用户的视频数量
	 * 
	 * @param userId
	 * @return
	 */
	public int getItemCountByUserId(int userId) {
		// There is no try here, so a cache failure or a non-numeric cached value propagates to the
		// caller. A miss falls back to HTTP.
		String key = MEMCACHED_KEY_ITEM_COUNT + userId;
		MemcachedClientAdapter mc = getMemCacheClientAdapter("playtimes");
		Object obj = mc.get(key);
		if (obj == null) {
			// 使用API
			return getItemCountByUserIdViaHttp(userId);
		}
		return Integer.valueOf(String.valueOf(obj));
	}

	private int getItemCountByUserIdViaHttp(int userId) {
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=countItem");
			reqUrl.append("&userId=" + userId);

			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), true, CHARSET);
			if (logger.isDebugEnabled()) {
				logger.debug("got http response:" + jsonVal);
			}
			if (jsonVal == null) {
				return -1;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);

			// The reply is an object keyed by the user id string, with a Long count. A missing key
			// throws and is reported as -1.
			return ((Long) (jo.get(userId + ""))).intValue();

		} catch (Throwable e) {
			logger.error("", e);
			return -1;
		}

	}

	/**
	 * Fetches many users at once, with the ids in a comma list. As in the dig batch, an absent
	 * user key ends the loop through the catch, keeping only earlier users.
	 */
	private Map<Integer, Integer> getMultiItemCountByUserIdViaHttp(
			List<Integer> userIds) {
		Map<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(ITEMOP_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
			reqUrl.append("&method=multiCountItem");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// 参数
			params.put("userIds", listToStr(userIds, ","));

			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonVal = getUrlContent(reqUrl.toString(), false, params,
					CHARSET);
			if (logger.isDebugEnabled()) {
				logger.debug("got http response:" + jsonVal);
			}
			if (jsonVal == null) {
				return retMap;
			}
			JSONObject jo = (JSONObject) JSONValue.parse(jsonVal);
			for (Integer userId : userIds) {
				int count = Integer.valueOf(String.valueOf(jo.get(String.valueOf(userId))));
				retMap.put(userId, count);
			}
		} catch (Throwable e) {
			logger.error("", e);

		}
		return retMap;
	}

	/**
	 * 获得批量用户发的视频数量
	 * 
	 * @param userIds
	 * @return
	 */
	public Map<Integer, Integer> getMultiItemCountByUserId(List<Integer> userIds) {
		Map<Integer, Integer> retMap = new LinkedHashMap<Integer, Integer>();
		if (userIds == null || userIds.size() == 0) {
			return retMap;
		}
		try {
			MemcachedClientAdapter memClient = getMemCacheClientAdapter("playtimes");
			String[] keys = new String[userIds.size()];
			int j = 0;
			for (Integer userId : userIds) {
				keys[j] = MEMCACHED_KEY_ITEM_COUNT + userId;
				j++;
			}
			// i indexes keys in step with the for-each over userIds.
			int i = 0;

			Map<String, Object> result = memClient.getMulti(keys);

			List<Integer> notHitList = new LinkedList<Integer>();
			for (Integer userId : userIds) {
				Object val = result.get(keys[i]);
				if (val == null) {
					// 没有命中
					notHitList.add(userId);
				} else {
					retMap.put(userId, Integer.valueOf(String.valueOf(val)));
				}
				i++;
			}

			if (notHitList.size() > 0) {
				// 通过HTTP取值
				retMap.putAll(getMultiItemCountByUserIdViaHttp(notHitList));
			}

		} catch (Throwable e) {
			logger.error("", e);

		}
		return retMap;
	}

	/**
	 * 获取被屏蔽的审核值，由定时线程周期调用.
	 * 
	 * @return
	 */
	private Set<Integer> getBanCheckedValues() {
		// Returns the previous set when the body is null or the call throws, so a failed refresh
		// keeps the old bans. An empty set is returned, which clears all bans, when status is 0 or
		// message is empty.
		Set<Integer> ret = new HashSet<Integer>();
		try {
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(CHECKED_URL_PROP));
			reqUrl.append("?app=");
			reqUrl.append(app);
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
			long status = (Long) jo.get("status");
			String data = (String) jo.get("message");
			if (status == 0 || StringUtils.isEmpty(data)) {
				return ret;
			}
			// The message is a comma list of ints. For "3,5,x" the set becomes {3, 5}, and "x" is
			// logged.
			String[] values = data.split(",");
			for (String string : values) {
				try {
					ret.add(Integer.valueOf(string));
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		} catch (Throwable e) {
			logger.error("", e);
			return banCheckedValues;
		}
		return ret;
	}

	public static void setBanCheckedValues(Set<Integer> banCheckedValues) {
		ItemAPIClient.banCheckedValues = banCheckedValues;
	}

	public long getCheckedValuePeriod() {
		return checkedValuePeriod;
	}

	public void setCheckedValuePeriod(long checkedValuePeriod) {
		// Periods below 60000 ms are ignored. The default is 120000 ms.
		if (checkedValuePeriod >= 60 * 1000) {
			this.checkedValuePeriod = checkedValuePeriod;
		}
	}

	/**
	 * 取得iid的segMap
	 * 
	 * @param iid
	 * @return
	 */
	public String getItemSegJson(int iid) {
		if (iid <= 0) {
			return null;
		}
		/**
		 * 优酷的segMap为空
		 */
		if (SourceTypeTool.getSourceTypeByItemId(iid).isYouku()) {
			return null;
		} else {
			String itemSegsJsonStr = null;
			try {
				String key = "iid_seg_" + iid;
				MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");
				itemSegsJsonStr = (String) mc.get(key);
				logger.debug(">>>>>>>>>+++++++++++++++++++++++++++++++++++++++++ get the itemSegsJsonStr from memcache , is : "
								+ itemSegsJsonStr
								+ " the key is the : "
								+ key);
				// An empty value or the "NULL" marker triggers the HTTP call. Its body is used
				// only to check for emptiness; the value returned is what the itemx pool holds
				// afterwards, which can still be null.
				if (StringUtils.isEmpty(itemSegsJsonStr) || itemSegsJsonStr.equals("NULL")) {
					String resultStr = getItemSegJSONViaHttp(iid);
					if (StringUtils.isEmpty(resultStr)) {
						return null;
					}
					return (String) mc.get(key);
				} else {
					return itemSegsJsonStr;
				}
			} catch (Throwable e) {
				logger.error("", e);
			}
			return null;
		}
	}

	/**
	 * 取得批量iid的segMap
	 * 
	 * @param itemIds
	 * @return
	 */
	public Map<Integer, String> getMultiItemSegJson(Collection<Integer> itemIds) {
		Map<Integer, String> resultMap = new LinkedHashMap<Integer, String>();
		if (itemIds == null || itemIds.isEmpty()) {
			return resultMap;
		}
		List<Integer> tempItemIdList = new LinkedList<Integer>(itemIds);
		// The keys array has one slot per input id. Slots for ids that are skipped stay unset.
		String[] keys = new String[itemIds.size()];
		for (int i = 0; i < tempItemIdList.size(); i++) {
			int itemId = tempItemIdList.get(i);

			/**
			 * 如果能够确定为优酷视频，那么这个segMap为空
			 */
			if (SourceTypeTool.getSourceTypeByItemId(itemId).isYouku()) {
				continue;
			} else if (itemId <= 0) {
				continue;
			}

			keys[i] = "iid_seg_" + itemId;
		}

		MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");
		Map<String, Object> memResultMap = mc.getMulti(keys);
		// HTTP is used only when the cache returned nothing at all; a partial hit is never topped
		// up. The batch request is sent once more if its body is empty, then the cache is read
		// again.
		if (memResultMap == null || memResultMap.isEmpty()) {
			String result = getMultiItemSegJSONViaHttp(new LinkedList<Integer>(itemIds));
			if (StringUtils.isEmpty(result)) {
				getMultiItemSegJSONViaHttp(new LinkedList<Integer>(itemIds));
			}
			memResultMap = mc.getMulti(keys);
			if (memResultMap == null || memResultMap.isEmpty()) {
				return resultMap;
			}
		}
		for (String key : memResultMap.keySet()) {
			if (StringUtils.isEmpty(key)) {
				continue;
			}
			String jsonStr = (String) memResultMap.get(key);
			if (StringUtils.isEmpty(jsonStr) || jsonStr.equals("NULL")) {
				continue;
			}
			// The id comes from the key suffix, so "iid_seg_123" gives 123.
			int itemId = Integer.valueOf(key.substring("iid_seg_".length()));
			resultMap.put(itemId, jsonStr);
		}

		return resultMap;
	}

	/**
	 * 输入iid，返回playType字符串
	 * 
	 * @param iid
	 * @return
	 */
	public String getItemPlayTypes(int iid) {
		if (iid <= 0) {
			return null;
		}
		List<ItemSeg> itemSegList = getItemSegs(iid);
		if (itemSegList == null || itemSegList.size() == 0) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		for (ItemSeg itemSeg : itemSegList) {
			if (itemSeg == null) {
				continue;
			}
			// One entry per segment, not per type, so segments of types 2, 2 and 3 give "2,2,3".
			result.append(itemSeg.getPlayerType()).append(",");
		}

		return result.length() > 0 ? result.substring(0, result.length() - 1)
				: "";
	}

	/**
	 * 得到指定playtype的size之和
	 * 
	 * @param iid
	 * @return
	 */
	public Map<Integer, Long> getItemPlayTypeAndSize(int iid) {
		Map<Integer, Long> resultMap = new LinkedHashMap<Integer, Long>();
		if (iid <= 0) {
			return resultMap;
		}
		List<ItemSeg> itemSegList = getItemSegs(iid);
		if (itemSegList == null || itemSegList.size() == 0) {
			return resultMap;
		}

		try {
			for (ItemSeg itemSeg : itemSegList) {
				if (itemSeg == null) {
					continue;
				}
				int pt = itemSeg.getPlayerType();
				// Playtypes 52 to 55 are skipped. The int type is turned into a String so it can
				// be compared with that list.
				if (ITEM_SEG_MP4_PLAYTYPE_LIST.contains(String.valueOf(pt))) {
					continue;
				}
				// Sizes are summed per playtype, so two type-2 segments of 100 and 50 give 2 ->
				// 150.
				if (resultMap.containsKey(pt)) {
					long fileSize = resultMap.get(pt);
					resultMap.put(pt, itemSeg.getSize() + fileSize);
				} else {
					resultMap.put(pt, itemSeg.getSize());
				}
			}
		} catch (Exception e) {
			logger.error("getItemSegs is error.............", e);
		}

		return resultMap;
	}

	/**
	 * 取得segMap并去除mp4后，将mp4Pt存成字符串后返回
	 * 
	 * @param iid
	 * @return
	 */
	public Map<String, String> getItemSegJsonWithOutMP4(int iid) {
		Map<String, String> resultMap = new LinkedHashMap<String, String>();
		if (iid <= 0) {
			return resultMap;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr) || itemSegJsonStr.equals("NULL")) {
			return resultMap;
		}
		StringBuffer mp4PlayType = new StringBuffer();
		JSONObject itemSegJson = null;
		try {
			itemSegJson = (JSONObject) JSONValue.parse(itemSegJsonStr);
			if (itemSegJson == null || itemSegJson.isEmpty()) {
				// This case returns null, while the other failure paths in this method return an
				// empty map.
				return null;
			}
			// The list order decides the output, not the JSON order. Keys "2", "52" and "54" leave
			// itemSegs with only "2" and set mp4PlayTypes to "52,54".
			for (String mp4pt : ITEM_SEG_MP4_PLAYTYPE_LIST) {
				if (itemSegJson.containsKey(mp4pt)) {
					mp4PlayType.append(mp4pt).append(",");
					itemSegJson.remove(mp4pt);
				}
			}
		} catch (Exception e) {
			logger.error("getItemSegs is error.............", e);
			return resultMap;
		}
		resultMap.put("itemSegs", itemSegJson == null ? "" : itemSegJson.toString());
		resultMap.put("mp4PlayTypes", mp4PlayType.length() > 0 ? mp4PlayType.substring(0, mp4PlayType.length() - 1) : "");

		return resultMap;
	}

	/**
	 * 取得批量iids的segMap并去除mp4后，将mp4Pt存成字符串后返回
	 * 
	 * @param itemIds
	 *            批量iid
	 * @return
	 */
	public Map<Integer, Map<String, String>> getMultiItemSegJsonWithOutMP4(Collection<Integer> itemIds) {
		// Ids without a usable segment JSON, or with one that fails to parse, are simply absent
		// from the result.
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
			if (StringUtils.isEmpty(itemSegJsonStr) || itemSegJsonStr.equals("NULL")) {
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
			} catch (Exception e) {
				logger.error("getItemSegs is error.............", e);
				continue;
			}

			Map<String, String> tempMap = new LinkedHashMap<String, String>();
			tempMap.put("itemSegs", itemSegJson == null ? "" : itemSegJson.toString());
			tempMap.put("mp4PlayTypes",
					mp4PlayType.length() > 0 ? mp4PlayType.substring(0, mp4PlayType.length() - 1) : "");
			resultMap.put(itemId, tempMap);
		}
		return resultMap;
	}

	/**
	 * 取得iid的指定playType的segMap
	 * 
	 * @param iid
	 * @return
	 */
	public String getItemSegJson(int iid, String playType) {
		// Every missing case returns the literal string "NULL", never null.
		if (iid <= 0) {
			return "NULL";
		}
		String itemSegsJsonStr = getItemSegJson(iid);
		logger.debug(">>>>>>>>>>>>>getItemSegJson , the itemSegsJsonStr for the " + iid + " is the : " + itemSegsJsonStr
				+ ", and the playType is the : " + playType);
		if (StringUtils.isEmpty(itemSegsJsonStr)) {
			return "NULL";
		}
		// playType is used as the JSON key exactly as given.
		JSONObject itemSegsJson = (JSONObject) JSONValue.parse(itemSegsJsonStr);
		logger.debug(">>>>>>>>>>>>>getItemSegJson , the itemSegsJsonStr for the " + iid + " is the : " + itemSegsJsonStr);
		if (itemSegsJson == null || itemSegsJson.isEmpty()) {
			return "NULL";
		}
		if (!itemSegsJson.containsKey(playType)) {
			return "NULL";
		}
		logger.debug(">>>>>>>>>>>>>getItemSegJson , for the  " + playType + " , the result is the : "
				+ itemSegsJson.get(playType));
		JSONArray itemSegsJSONArray = (JSONArray) itemSegsJson.get(playType);
		if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
			return "NULL";
		}

		return itemSegsJSONArray.toString();
	}

	/**
	 * 单条从Http接口拿数据的方法
	 * 
	 * @param iid
	 */
	private String getItemSegJSONViaHttp(int iid) {
		// Sends a GET with xmem=true and returns the body unparsed, or null when the request
		// fails.
		if (iid <= 0) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMSEG_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(app);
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
	 * 批量
	 */
	private String getMultiItemSegJSONViaHttp(List<Integer> itemIds) {
		if (itemIds == null || itemIds.isEmpty()) {
			return null;
		}
		// The ids go into the query string as a comma list, not as form parameters.
		StringBuilder reqUrl = new StringBuilder(getPropValue(ITEMSEG_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(app);
		reqUrl.append("&m=getMultiItemSegs");
		reqUrl.append("&xmem=true");
		// 参数
		reqUrl.append("&iids=").append(listToStr(itemIds, ","));
		logger.info("send http request:" + reqUrl.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("send http request:" + reqUrl.toString());
		}
		String jsonStr = getUrlContent(reqUrl.toString(), true, CHARSET);
		return jsonStr;
	}

	/**
	 * 取得iid的指定playType的segList
	 * 
	 * @param iid
	 * @return
	 */
	public List<ItemSeg> getItemSegs(int iid, int playType) {

		// Returns an empty list, never null, for bad ids, missing JSON or an absent playtype.
		List<ItemSeg> resultList = new ArrayList<ItemSeg>();
		if (iid <= 0) {
			return resultList;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr)) {
			return resultList;
		}

		try {
			JSONObject itemSegsJson = (JSONObject) JSONValue.parse(itemSegJsonStr);
			if (itemSegsJson == null || itemSegsJson.isEmpty()) {
				// 如果转换成JSON异常,iid的数据有问题
				return resultList;
			}
			if (!itemSegsJson.containsKey(String.valueOf(playType))) {
				// 如果playType在视频片段Map中不存在,此iid无此playType
				return resultList;
			}
			JSONArray itemSegsJSONArray = (JSONArray) itemSegsJson.get(String.valueOf(playType));
			if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
				return resultList;
			}
			@SuppressWarnings("unchecked")
			List<JSONObject> list = itemSegsJSONArray.subList(0, itemSegsJSONArray.size());
			for (JSONObject itemSegJsonObject : list) {
				if (itemSegJsonObject == null || itemSegJsonObject.isEmpty()) {
					continue;
				}
				ItemSeg itemSeg = new ItemSeg();
				itemSeg.setFid((Long) itemSegJsonObject.get("k"));
				itemSeg.setPlayerType(((Long) itemSegJsonObject.get("pt")).intValue());
				itemSeg.setSegid(((Long) itemSegJsonObject.get("no")).intValue());
				itemSeg.setSize((Long) itemSegJsonObject.get("size"));
				itemSeg.setTime(((Long) itemSegJsonObject.get("seconds")).intValue());
				resultList.add(itemSeg);
			}
		} catch (Exception e) {
			logger.error("getItemSegs is error.............", e);
			return resultList;
		}

		return resultList;
	}

	/**
	 * 视频片段功能：获取指定iid的所有playType下的segList
	 * 
	 * @param iid
	 * @return
	 */
	public List<ItemSeg> getItemSegs(int iid) {
		// Unlike the playtype overload, this one returns null on bad input or failure.
		if (iid <= 0) {
			return null;
		}
		String itemSegJsonStr = getItemSegJson(iid);
		if (StringUtils.isEmpty(itemSegJsonStr)) {
			return null;
		}
		try {
			JSONObject itemSegJson = (JSONObject) JSONValue.parse(itemSegJsonStr);
			if (itemSegJson == null || itemSegJson.isEmpty()) {
				// 如果转换成JSON异常,iid的数据有问题
				return null;
			}
			/**
			 * 去掉LgWt
			 */
			if (itemSegJson.containsKey("LgWt")) {
				// "LgWt" is dropped before the loop below, which casts every remaining value to
				// JSONArray.
				itemSegJson.remove("LgWt");
			}
			// Segments of all playtypes are merged into one list. Their order follows the key
			// order of JSONObject, which is a HashMap.
			List<ItemSeg> itemSegList = new LinkedList<ItemSeg>();
			for (Object key : itemSegJson.keySet()) {
				if (key == null) {
					continue;
				}
				JSONArray itemSegsJSONArray = (JSONArray) itemSegJson.get(key);
				if (itemSegsJSONArray == null || itemSegsJSONArray.isEmpty()) {
					continue;
				}
				@SuppressWarnings("unchecked")
				List<JSONObject> list = itemSegsJSONArray.subList(0, itemSegsJSONArray.size());
				for (JSONObject itemSegJsonObject : list) {
					if (itemSegJsonObject == null || itemSegJsonObject.isEmpty()) {
						continue;
					}
					ItemSeg itemSeg = new ItemSeg();
					itemSeg.setFid((Long) itemSegJsonObject.get("k"));
					itemSeg.setPlayerType(((Long) itemSegJsonObject.get("pt")).intValue());
					itemSeg.setSegid(((Long) itemSegJsonObject.get("no")).intValue());
					itemSeg.setSize((Long) itemSegJsonObject.get("size"));
					itemSeg.setTime(((Long) itemSegJsonObject.get("seconds")).intValue());
					itemSegList.add(itemSeg);
				}
			}
			return itemSegList;
		} catch (Exception e) {
			logger.error("getItemSegs is error.............", e);
			return null;
		}
	}

	private static List<String> getDefaultPicFormats() {
		// Adds eight suffixes, 0 to 35 in steps of 5, to each key. The ten keys give 80 formats,
		// for example "b0", "b5" up to "b35". Key order follows ConcurrentHashMap iteration, not
		// insertion.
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
	 * 得到音频的默认URL
	 * 
	 * @return
	 */
	public static Map<String, String> getAudioImageUrlMap() {
		// Returns the shared static map itself, so a caller that changes it changes the defaults
		// for every later lookup.
		return DEFAULT_AUDIO_PICURL;
	}
	
	

	/**
	 * 获取图片地址 
	 * 
	 * @param iid
	 * @param pf
	 * @return
	 */
	public String getItemPicUrl(int iid, String pf) {
		// When format "t" yields nothing, the "i0" URL is returned in its place.
		String result = getItemPicUrlWithIidAndPf(iid, pf);
		if ("t".equals(pf) && StringUtils.isEmpty(result)) {
			result = getItemPicUrlWithIidAndPf(iid, "i0");
		}
		return result;
	}

	/**
	 * 获取视频图片地址，容错
	 * 
	 * @param iid
	 * @param pf
	 * @return
	 */
	private String getItemPicUrlWithIidAndPf(int iid, String pf) {
		// Goes through the full batch path, including its audio and default-"p" handling, for a
		// single id and format.
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(Arrays.asList(iid), Arrays.asList(pf));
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
	 * 批量获取图片地址
	 * 
	 * @param iids
	 *            视频ID列表
	 * @param pf
	 *            图片格式
	 * @return Map：key-视频ID、value-图片地址
	 */
	public Map<Integer, String> getItemPicUrl(Collection<Integer> iids,
			String pf) {
		Map<Integer, String> resultMap = getItemPicUrlWithIidsAndPf(iids, pf);
		resultMap = resultMap == null ? new LinkedHashMap<Integer, String>()
				: resultMap;
		// For "t", the ids whose URL is empty are requested again as "i0", and those results
		// overwrite their entries.
		if ("t".equals(pf)) {
			List<Integer> noHitTPicUrlItemIdList = new LinkedList<Integer>();
			for (Integer iid : iids) {
				String picUrl = resultMap.get(iid);
				if (StringUtils.isEmpty(picUrl)) {
					noHitTPicUrlItemIdList.add(iid);
				}
			}
			if (noHitTPicUrlItemIdList.size() > 0) {
				resultMap.putAll(getItemPicUrlWithIidsAndPf(
						noHitTPicUrlItemIdList, "i0"));
			}
		}
		return resultMap;
	}

	private Map<Integer, String> getItemPicUrlWithIidsAndPf(
			Collection<Integer> iids, String pf) {
		Map<Integer, String> resultPicMap = new LinkedHashMap<Integer, String>();
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(
				new LinkedList<Integer>(iids), Arrays.asList(pf));
		if (resultMap == null || resultMap.isEmpty()) {
			return resultPicMap;
		}

		for (Integer iid : iids) {
			Map<String, String> tempPicUrlMap = resultMap.get(iid);
			// Ids with no format map get "". Ids that have a map without this format get null.
			resultPicMap
					.put(iid,
							tempPicUrlMap == null || tempPicUrlMap.isEmpty() ? ""
									: tempPicUrlMap.get(pf));
		}
		return resultPicMap;
	}

	/**
	 * 得到指定itemId的多种pf的picUrl
	 * 
	 * @param iid
	 * @param pfs
	 * @return
	 */
	public Map<String, String> getItemPicUrl(int iid, Collection<String> pfs) {
		Map<String, String> resultMap = getItemPicUrlWithIidAndPfs(iid, pfs);
		resultMap = resultMap == null ? new LinkedHashMap<String, String>()
				: resultMap;
		if (pfs.contains("t") && StringUtils.isEmpty(resultMap.get("t"))) {
			resultMap.put("t", getItemPicUrlWithIidAndPf(iid, "i0"));
		}
		return resultMap;
	}

	private Map<String, String> getItemPicUrlWithIidAndPfs(int iid,
			Collection<String> pfs) {
		// Returns null when the batch result lacks the id; the public overload replaces that null
		// with an empty map.
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrls(Arrays.asList(iid),
				new LinkedList<String>(pfs));
		if (resultMap == null || resultMap.isEmpty()) {
			return new LinkedHashMap<String, String>();
		}

		Map<String, String> tempPicUrlMap = resultMap.get(iid);
		return tempPicUrlMap;
	}

	/**
	 * 获取PicUrl
	 * 
	 * @param iids
	 * @param pfs
	 * @return
	 */
	public Map<Integer, Map<String, String>> getMultiItemPicUrls(
			Collection<Integer> iids, Collection<String> pfs) {
		Map<Integer, Map<String, String>> resultMap = getMultiItemPicUrlsWithIidsAndPfs(
				iids, pfs);
		resultMap = resultMap == null ? new LinkedHashMap<Integer, Map<String, String>>()
				: resultMap;
		// Each id with an empty "t" URL gets the "i0" URL stored under "t", creating a map for ids
		// that had none.
		if (pfs.contains("t")) {
			List<Integer> noHitTPicUrlItemIdList = new LinkedList<Integer>();
			for (Integer iid : iids) {
				Map<String, String> tempResultMap = resultMap.get(iid);
				tempResultMap = tempResultMap == null ? new LinkedHashMap<String, String>()
						: tempResultMap;
				if (StringUtils.isEmpty(tempResultMap.get("t"))) {
					noHitTPicUrlItemIdList.add(iid);
				}
			}
			if (noHitTPicUrlItemIdList.size() > 0) {
				Map<Integer, String> tempI0PicMap = getItemPicUrlWithIidsAndPf(
						noHitTPicUrlItemIdList, "i0");
				// If the fallback found nothing, the maps are returned without the "t" fill.
				if (tempI0PicMap == null || tempI0PicMap.size() == 0) {
					return resultMap;
				}
				for (Integer iid : tempI0PicMap.keySet()) {
					Map<String, String> tempResultMap = resultMap.get(iid);
					tempResultMap = tempResultMap == null ? new LinkedHashMap<String, String>()
							: tempResultMap;
					tempResultMap.put("t", tempI0PicMap.get(iid));
					resultMap.put(iid, tempResultMap);
				}
			}
		}

		return resultMap;
	}

	/**
	 * 取得iid的指定format的picUrl的map
	 * 
	 * @param iids
	 * @param pfs
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map<Integer, Map<String, String>> getMultiItemPicUrlsWithIidsAndPfs(
			Collection<Integer> iids, Collection<String> pfs) {
		// Resolution order: itemx cache, then one HTTP batch for the ids still unresolved, then a
		// second cache read if HTTP returned nothing. After that, audio items get default
		// pictures, and "p" gets a default URL when requested. Any Throwable gives an empty map.
		if (iids == null || iids.isEmpty()) {
			return new LinkedHashMap<Integer, Map<String, String>>();
		}
		List<Integer> tempItemIdList = new LinkedList<Integer>(iids);
		Map<Integer, Map<String, String>> resultMap = new LinkedHashMap<Integer, Map<String, String>>();
		try {
			/**
			 * 首先从cacheClient上获取
			 */
			String[] keys = new String[tempItemIdList.size()];
			for (int i = 0; i < tempItemIdList.size(); i++) {
				keys[i] = MEMCACHED_KEY_ITEMIMAGE + tempItemIdList.get(i);
			}
			MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");
			Map<String, Object> memResultMap = mc.getMulti(keys);
			List<Integer> auList = new ArrayList<Integer>();
			logger.debug(">>>>>>>>>>>>>>>> the memResultMap from the memcache is the : "+JsonTool.writeValueAsString(memResultMap));
			if (memResultMap != null && !memResultMap.isEmpty()) {
				for (String key : memResultMap.keySet()) {
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					String jsonStr = (String) memResultMap.get(key);
					if (StringUtils.isEmpty(jsonStr) || jsonStr.equals("NULL")) {
						continue;
					}
					// The id is recovered from the key suffix after "iid_image_".
					int itemId = Integer.valueOf(key
							.substring(MEMCACHED_KEY_ITEMIMAGE.length()));
					boolean isYouku = SourceTypeTool
							.getSourceTypeByItemId(itemId).isYouku();
					Map<String, Object> tempMap = JsonTool.readValue(jsonStr,Map.class);
					if (tempMap == null || tempMap.isEmpty()) {
						continue;
					}
					if(tempMap.containsKey(MEDIA_TYPE_TOKEN)){
						// media_type must come out of JsonTool as an Integer. A value of 2 sends
						// the id to auList with no URLs built, and the id is not put into
						// resultMap yet.
						int mt = (Integer) tempMap.get(MEDIA_TYPE_TOKEN);
						/**
						 * 针对音频文件的处理
						 */
						if(mt==2){
							logger.debug(">>>>>>>>>>>> the media type is the : "+mt);
							auList.add(itemId);
							continue;
						}
					}

					Map<String, String> picTempMap = new LinkedHashMap<String, String>();
					for (String pf : tempMap.keySet()) {
						if (StringUtils.isEmpty(pf)) {
							continue;
						}
						// A key ending in "_i" is reduced to its base format, so "p_i" counts as
						// format "p".
						String picf = pf.endsWith("_i") ? pf.substring(0,
								pf.length() - 2) : pf;
						/**
						 * 去掉重复的和没有的
						 */
						if (picTempMap.containsKey(picf)
								|| (pfs != null && pfs.size() != 0 && !pfs
										.contains(picf))) {
							continue;
						}
						/**
						 * 优先加载以g打头的Token
						 */
						String gToken = (String) tempMap.get(picf);
						String iToken = (String) tempMap.get(pf);
						String picUrlToken = !StringUtils.isEmpty(gToken) ? gToken
								: iToken;
						if (StringUtils.isEmpty(picUrlToken)) {
							continue;
						}
						// For isYouku ids the token is already a full URL. For other ids it is a
						// path, joined to a built host.
						picTempMap
								.put(picf, isYouku ? picUrlToken
										: getItemPicUrl(itemId, picUrlToken,
												StringUtils.isEmpty(gToken)));
					}
					resultMap.put(itemId, picTempMap);
				}
			}
			/**
			 * 缓存中没有的再从HttpServer批量拿
			 */
			tempItemIdList.removeAll(resultMap.keySet());
			logger.debug(">>>>>>>>>>>>>>>> the iids is the : "+tempItemIdList);
			if (tempItemIdList.size() > 0) {
				keys = new String[tempItemIdList.size()];
				String jsonStrResult = getMultiItemImageJSONViaHttp(
						tempItemIdList, new LinkedList<String>(pfs));
				logger.debug(">>>>>>>>>>>>>>>>>>> get the result via http , the result is the : "+jsonStrResult);
				if (!StringUtils.isEmpty(jsonStrResult)) {
					// The HTTP reply maps id strings to ready format-to-URL maps, which are stored
					// as is, without URL building.
					Map<String, Map<String, String>> tempAllMap = JsonTool.readValue(jsonStrResult,Map.class);
					if (tempAllMap != null && !tempAllMap.isEmpty()) {
						for (String itemId : tempAllMap.keySet()) {
							if (StringUtils.isEmpty(itemId)) {
								continue;
							}
							int iid = Integer.valueOf(itemId);
							resultMap.put(iid, tempAllMap.get(itemId));
						}
					}
				} else {
					/**
					 * 如果通过接口拿不到就试着从MemServer拿一次
					 */
					for (int i = 0; i < tempItemIdList.size(); i++) {
						keys[i] = MEMCACHED_KEY_ITEMIMAGE
								+ tempItemIdList.get(i);
					}
					memResultMap = mc.getMulti(keys);
					if (memResultMap != null && memResultMap.size() > 0) {
						for (String key : memResultMap.keySet()) {
							if (StringUtils.isEmpty(key)) {
								continue;
							}
							String jsonStr = (String) memResultMap.get(key);
							if (StringUtils.isEmpty(jsonStr)
									|| jsonStr.equals("NULL")) {
								continue;
							}
							int itemId = Integer
									.valueOf(key
											.substring(MEMCACHED_KEY_ITEMIMAGE
													.length()));
							boolean isYouku = SourceTypeTool
									.getSourceTypeByItemId(itemId).isYouku();
							Map<String, Object> tempMap = JsonTool.readValue(jsonStr,Map.class);
							Map<String, String> picTempMap = new LinkedHashMap<String, String>();
							if (tempMap == null || tempMap.isEmpty()) {
								continue;
							}
							
							if(tempMap.containsKey(MEDIA_TYPE_TOKEN)){
								int mt = (Integer) tempMap.get(MEDIA_TYPE_TOKEN);
								/**
								 * 针对音频文件的处理
								 */
								if(mt==2){
									logger.debug(">>>>>>>>>>>> the media type is the : "+mt);
									auList.add(itemId);
									continue;
								}
							}

							for (String pf : tempMap.keySet()) {
								if (StringUtils.isEmpty(pf)) {
									continue;
								}
								String picf = pf.endsWith("_i") ? pf
										.substring(0, pf.length() - 2) : pf;
								/**
								 * 去掉重复的和没有的
								 */
								if (picTempMap.containsKey(picf)
										|| (pfs != null && pfs.size() != 0 && !pfs
												.contains(picf))) {
									continue;
								}
								/**
								 * 优先加载以g打头的Token
								 */
								String gToken = (String) tempMap.get(picf);
								String iToken = (String) tempMap.get(pf);
								String picUrlToken = !StringUtils
										.isEmpty(gToken) ? gToken : iToken;
								if (StringUtils.isEmpty(picUrlToken)) {
									continue;
								}
								picTempMap
										.put(picf,
												isYouku ? picUrlToken
														: getItemPicUrl(
																itemId,
																picUrlToken,
																StringUtils
																		.isEmpty(gToken)));
							}
							resultMap.put(itemId, picTempMap);
						}
					}
				}
			}
			/**
			 * 针对音频文件的处理
			 */
			if(auList!=null&&auList.size()!=0){
				for(Integer itemId:iids){
					if(auList.contains(itemId)){
						Map<String,String> resultTempMap = resultMap.get(itemId);
						if(resultTempMap==null){
							resultTempMap = new LinkedHashMap<String,String>();
						}
						/**
						 * 针对音频的默认图片
						 */
						if(pfs!=null&&pfs.size()!=0){
							if(pfs.contains("p")){
								resultTempMap.put("p", ItemAPIClient.getAudioImageUrlMap().get("p"));
							}
							if(pfs.contains("t")){
								resultTempMap.put("t", ItemAPIClient.getAudioImageUrlMap().get("t"));
							}
							if(pfs.contains("w")){
								resultTempMap.put("w", ItemAPIClient.getAudioImageUrlMap().get("w"));
							}
							resultMap.put(itemId, resultTempMap);
						}else{
							resultTempMap.putAll(ItemAPIClient.getAudioImageUrlMap());
							resultMap.put(itemId, resultTempMap);
						}
					}
				}
			}
			
			/**
			 * 如果p没有，那么填充默认p地址
			 */
			if(pfs==null||pfs.isEmpty()||pfs.contains("p")){
			for(Integer itemId:iids){
				Map<String,String> resultTempMap = resultMap.get(itemId);
				if(resultTempMap==null||resultTempMap.isEmpty()){
					resultTempMap = new LinkedHashMap<String,String>();
					if(!resultTempMap.containsKey("p")){
						resultTempMap.put("p", getItemDefaultPicUrl(itemId, "p"));
						resultMap.put(itemId, resultTempMap);
					}
				}else{
					if(!resultTempMap.containsKey("p")){
						resultTempMap.put("p", getItemDefaultPicUrl(itemId, "p"));
						resultMap.put(itemId, resultTempMap);
					}
				}
			}
			}
			return resultMap;
		} catch (Throwable e) {
			logger.error("", e);
			return new LinkedHashMap<Integer, Map<String, String>>();
		}
	}

	/**
	 * 获取picUrl
	 * 
	 * @param iid
	 * @return
	 */
	private static String getItemPicUrl(int iid, String picToken, boolean iMark) {
		// iid % 4 + 1 chooses host number 1 to 4, so iid 10 uses host 3. iMark selects the "i"
		// prefix instead of "g", and the token is appended unchanged.
		StringBuilder picUrl = new StringBuilder();
		picUrl.append("http://").append(iMark ? "i" : "g").append(iid % 4 + 1)
				.append(".imgcdn.example").append(picToken);
		return picUrl.toString();
	}

	private String getItemDefaultPicUrl(int iid, String picToken) {
		if (SourceTypeTool.getSourceTypeByItemId(iid).isYouku()) {
			// For isYouku ids the default is the item's own picurl, which costs a full item
			// lookup; a missing item gives "".
			Item item = getItemById(iid);
			if (item != null) {
				return item.getPicurl();
			} else {
				return "";
			}
		} else {
			StringBuilder picUrl = new StringBuilder();
			String itemId = String.valueOf(iid);
			picUrl.append("http://i").append(iid % 4 + 1).append(
					".imgcdn.example/");
			// 前缀补零
			while (itemId.length() < 9) {
				itemId = "0" + itemId;
			}
			picUrl.append(itemId.substring(0, 3)).append("/");
			picUrl.append(itemId.substring(3, 6)).append("/");
			picUrl.append(itemId.substring(6, 9)).append("/");
			// Tokens starting with "wp" get ".webp". All others get ".jpg".
			picUrl.append(picToken).append(
					picToken.startsWith("wp") ? ".webp" : ".jpg");
			return picUrl.toString();
		}
	}

	/**
	 * 通过Http接口批量获取图片地址
	 * 
	 * @param iids
	 * @param pfList
	 * @return
	 */
	private String getMultiItemImageJSONViaHttp(List<Integer> iids,
			List<String> pfList) {
		if (iids == null || iids.isEmpty()) {
			return null;
		}
		StringBuilder reqUrl = new StringBuilder(
				getPropValue(ITEMIMAGE_URL_PROP));
		reqUrl.append("?app=");
		reqUrl.append(app);
		reqUrl.append("&m=getMultiItemPicUrls");
		reqUrl.append("&xmem=true");
		// 参数
		reqUrl.append("&iids=").append(listToStr(iids, ","));
		// The pfs parameter is added only when the list has entries.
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
	 * 批量得到JSON格式的视频信息
	 * 
	 * @param itemIds
	 * @return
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
		// Aligned with the input like getItemsByIds: misses give null entries and repeated ids
		// repeat.
		for (Integer itemId : itemIds) {
			Item item = ret.get(itemId);
			result.add(item);
		}
		return result;
	}

	/**
	 * 通过HttpServer批量获取JSON字符串
	 * 
	 * @param itemIds
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map<Integer, Item> getJsonItemsMapByIdsViaHttp(List<Integer> itemIds) {
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		try {
			if (itemIds == null || itemIds.size() == 0) {
				return resultMap;
			}
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=").append(app).append("&method=getMultiItem");
			// 参数
			reqUrl.append("&ids=" + listToStr(itemIds, ","));
			reqUrl.append("&json=true");
			reqUrl.append("&xmem=true");
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
			// One retry on an empty body. If the body is still empty, or is "NULL", after the
			// retry, an empty map is returned.
			if (StringUtils.isEmpty(jsonResult)) {
				jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
				if (StringUtils.isEmpty(jsonResult)
						|| jsonResult.equals("NULL")) {
					return resultMap;
				}
			}
			// The reply maps id strings to item JSON strings, and each nested string is parsed
			// again into an Item.
			Map<String, String> resultTempMap = JsonTool.readValue(jsonResult,Map.class);

			if (resultTempMap != null && resultTempMap.size() > 0) {
				for (String iidStr : resultTempMap.keySet()) {
					if (StringUtils.isEmpty(iidStr)) {
						continue;
					}
					String itemJsonInfoStr = resultTempMap.get(iidStr);
					if (StringUtils.isEmpty(itemJsonInfoStr)
							|| itemJsonInfoStr.equals("NULL")) {
						// "NULL" or empty entries are kept as id -> null, unlike
						// notifyItemViaHttp, which leaves them out.
						resultMap.put(Integer.valueOf(iidStr), null);
						continue;
					} else {
						resultMap.put(Integer.valueOf(iidStr),
								packed(JsonTool.readValue(itemJsonInfoStr,Item.class)));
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
	 * 触发Http请求去更新视频缓存
	 * 
	 * @param itemIds
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map<Integer, Item> notifyItemViaHttp(List<Integer> itemIds) {
		// Sends the same request as getJsonItemsMapByIdsViaHttp, with xmem=true. Only the delay
		// thread calls it, and that thread discards the map.
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		try {
			if (itemIds == null || itemIds.size() == 0) {
				return resultMap;
			}
			StringBuilder reqUrl = new StringBuilder(
					getPropValue(MULTIITEM_URL_PROP));
			reqUrl.append("?app=").append(app).append("&method=getMultiItem");
			// 参数
			reqUrl.append("&ids=" + listToStr(itemIds, ","));
			reqUrl.append("&json=true");
			reqUrl.append("&xmem=true");
			if (logger.isDebugEnabled()) {
				logger.debug("send http request:" + reqUrl.toString());
			}
			String jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
			if (StringUtils.isEmpty(jsonResult)) {
				jsonResult = getUrlContent(reqUrl.toString(), true, CHARSET);
				if (StringUtils.isEmpty(jsonResult)
						|| jsonResult.equals("NULL")) {
					return resultMap;
				}
			}
			Map<String, String> resultTempMap = JsonTool.readValue(jsonResult,Map.class);

			if (resultTempMap != null && resultTempMap.size() > 0) {
				for (String iidStr : resultTempMap.keySet()) {
					if (StringUtils.isEmpty(iidStr)) {
						continue;
					}
					String itemJsonInfoStr = resultTempMap.get(iidStr);
					if (StringUtils.isEmpty(itemJsonInfoStr)
							|| itemJsonInfoStr.equals("NULL")) {
						continue;
					} else {
						resultMap.put(Integer.valueOf(iidStr),
								packed(JsonTool.readValue(itemJsonInfoStr,Item.class)));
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
	 * 批量得到JSON格式的视频信息
	 * 
	 * @param itemIds
	 * @return
	 */
	public Map<Integer, Item> getJsonItemsMapByIds(Collection<Integer> itemIds) {
		Map<Integer, Item> resultMap = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return resultMap;
		}

		List<Integer> tempItemIdList = new LinkedList<Integer>();
		/**
		 * 每50条做一次查询.
		 */
		for (Integer itemId : itemIds) {
			// The batch is flushed when a 51st id arrives, so 120 ids run as 50 and 50 in the loop
			// and the last 20 after it.
			if (tempItemIdList.size() == 50) {
				Map<Integer, Item> tempResultMap = getJsonItemsMapByIdsBatch(tempItemIdList);
				if(tempResultMap!=null&&tempResultMap.size()>0){
					resultMap.putAll(tempResultMap);
				}
				tempItemIdList = new LinkedList<Integer>();
			}
			tempItemIdList.add(itemId);
		}
		
		if(tempItemIdList.size()>0){
			Map<Integer, Item> tempResultMap = getJsonItemsMapByIdsBatch(tempItemIdList);
			if(tempResultMap!=null&&tempResultMap.size()>0){
				resultMap.putAll(tempResultMap);
			}
		}

		return resultMap;
	}

	/**
	 * 批量获取
	 * 
	 * @param itemIds
	 * @return
	 */
	private Map<Integer, Item> getJsonItemsMapByIdsBatch(Collection<Integer> itemIds) {
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return result;
		}
		MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");

		String[] keys = new String[itemIds.size()];
		int i = 0;
		for (Integer id : itemIds) {
			keys[i++] = MEMCACHED_KEY_ITEM_JSON + id;
		}

		long time = System.currentTimeMillis();
		Map<String, Object> itemMap = mc.getMulti(keys);
		
		// Logs at info only if the cache read took more than 50 ms.
		debugTimeCost(">>>>>getJsonItemsMapByIdsBatch , get items : "+keys.length+" from mem cost : ", time,50);
		
		itemMap = itemMap == null ? new LinkedHashMap<String, Object>()
				: itemMap;
		logger.debug(">>>>>>>>>>>>>>>>>> getJsonItemsMapByIds , the itemMap is the : "
				+ JsonTool.writeValueAsString(itemMap));
		List<Integer> notHitList = new ArrayList<Integer>();
		i = 0;
		for (Integer iid : itemIds) {
			String itemJsonInfo = (String) itemMap.get(keys[i++]);
			// An empty value is a miss. "NULL" counts as a hit but adds no entry. Negative ids are
			// never fetched.
			if (StringUtils.isEmpty(itemJsonInfo)) {
				// 未命中
				if (iid >= 0) {
					notHitList.add(iid);
				}
				continue;
			} else {
				try {
					if (!itemJsonInfo.equals("NULL")) {
						result.put(iid,
								packed(JsonTool.readValue(itemJsonInfo,Item.class)));
					}
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}

		// 填充
		if (notHitList.size() > 0) {
			keys = new String[notHitList.size()];
			i = 0;
			time = System.currentTimeMillis();
			Map<Integer, Item> noHitItems = getJsonItemsMapByIdsViaHttp(notHitList);
			debugTimeCost(">>>>>getJsonItemsMapByIdsBatch , get items : "+notHitList.size()+" from mem http : ", time,50);
			/**
			 * HTTP未取到时再从缓存读取一次
			 */
			if(noHitItems==null||noHitItems.isEmpty()){
				for(Integer id:notHitList){
					keys[i++] = MEMCACHED_KEY_ITEM_JSON+id;
				}
				itemMap = mc.getMulti(keys);
				if(itemMap!=null&&itemMap.size()>0){
					for(Object obj:itemMap.values()){
						if(obj==null){
							continue;
						}else{
							String itemJsonInfo = (String) obj;
							try {
								if (!itemJsonInfo.equals("NULL")) {
									Item item = packed(JsonTool.readValue(itemJsonInfo,Item.class));
									if(item!=null){
										noHitItems.put(item.getItemID(), item);
									}
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
					}
				}
			}
			result.putAll(noHitItems);
		}
		return result;
	}

	/**
	 * 延迟加载：只返回已缓存的部分，未命中的放入延迟队列
	 * 
	 * @param itemIds
	 * @return
	 */
	public Map<Integer, Item> getDelayItemsMapByIds(Collection<Integer> itemIds) {
		// Returns only cache hits. Each miss is queued for the delay thread, so this call never
		// returns it; a later call may find it cached.
		Map<Integer, Item> result = new LinkedHashMap<Integer, Item>();
		if (itemIds == null || itemIds.size() == 0) {
			return result;
		}
		MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");

		String[] keys = new String[itemIds.size()];
		int i = 0;
		for (Integer id : itemIds) {
			keys[i++] = MEMCACHED_KEY_ITEM_JSON + id;
		}

		Map<String, Object> itemMap = mc.getMulti(keys);
		logger.debug(">>>>>>>>>>>>>>>>>> getDelayItemsMapByIds , the itemMap is the : "
				+ JsonTool.writeValueAsString(itemMap));
		List<Integer> notHitList = new ArrayList<Integer>();
		i = 0;
		for (Integer iid : itemIds) {
			String itemJsonInfo = (String) itemMap.get(keys[i++]);
			if (StringUtils.isEmpty(itemJsonInfo)) {
				// 未命中
				if (iid >= 0) {
					notHitList.add(iid);
				}
				continue;
			} else {
				try {
					if (!itemJsonInfo.equals("NULL")) {
						result.put(iid,
								packed(JsonTool.readValue(itemJsonInfo,Item.class)));
					}
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}

		if (notHitList.size() > 0) {
			for(Integer itemId:notHitList){
				// The delay value is one second expressed in nanoseconds, 1,000,000,000.
				HTTP_DELAY_QUEUE.put(new ItemDelayed(itemId, 1, TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS)));
			}
		}
		return result;
	}

	/**
	 * 通过JSON缓存获取视频信息
	 * 
	 * @param iid
	 * @return
	 */
	public Item getJsonItemById(int iid) {
		// Cache first. On an empty value it sends a single-item HTTP request with json=true and
		// xmem=true. If that body is empty, the cache is read once more. "NULL" at any stage gives
		// null.
		if (iid <= 0) {
			return null;
		}
		try {
			MemcachedClientAdapter mc = getMemCacheClientAdapter("itemx");
			logger.debug(">>>>>>>>>>>>>>>>>>>getItemJsonInfoById , the MemcachedClientAdapter is : "
								+ mc);
			long time = System.currentTimeMillis();
			String itemJsonInfo = (String) mc.get(MEMCACHED_KEY_ITEM_JSON + iid);
			debugTimeCost(">>>>>getJsonItemById , get item from mem cost : ", time, 50);
			logger.debug(">>>>>>>>>>>>>>>>>>>getItemJsonInfoById for the iid : "
							+ iid + ", " + "the itemJsonInfo from memcache is the : "
							+ itemJsonInfo);

			if (StringUtils.isEmpty(itemJsonInfo)) {
				StringBuilder reqUrl = new StringBuilder(
						getPropValue(SINGLEITEM_URL_PROP));
				reqUrl.append("?app=");
				reqUrl.append(app);
				reqUrl.append("&iid=");
				reqUrl.append(iid);
				reqUrl.append("&json=true");
				reqUrl.append("&xmem=true");
				
				time = System.currentTimeMillis();
				itemJsonInfo = getUrlContent(reqUrl.toString(), true, CHARSET);
				debugTimeCost(">>>>>getJsonItemById , get item from http cost : ", time, 50);
				logger.debug(">>>>>>>>>>>>>>>>>>>getJsonItemById , the itemJsonInfo from http is the : "
								+ itemJsonInfo + " for " + iid);

				if (StringUtils.isEmpty(itemJsonInfo)) {
					// 重试一次
					itemJsonInfo = (String) mc.get(MEMCACHED_KEY_ITEM_JSON + iid);
					if (StringUtils.isEmpty(itemJsonInfo)) {
						return null;
					} else if (itemJsonInfo.equals("NULL")) {
						return null;
					} else {
						// A value that appeared in the cache after the HTTP call is used.
						return packed(JsonTool.readValue(itemJsonInfo,Item.class));
					}
				} else if (itemJsonInfo.equals("NULL")) {
					return null;
				} else {
					return packed(JsonTool.readValue(itemJsonInfo,Item.class));
				}
			} else if (itemJsonInfo.equals("NULL")) {
				return null;
			} else {
				return packed(JsonTool.readValue(itemJsonInfo,Item.class));
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 取得返回的内容
	 * 
	 * @param httpAddr
	 * @param isGet
	 * @param charset
	 * @return
	 */
	private String getUrlContent(String httpAddr, boolean isGet, String charset) {
		// Turns any exception from the client into a logged null, so callers test for null instead
		// of catching.
		try {
			return this.httpLongClient.getUrlContent(httpAddr, isGet,charset);
		} catch (Exception ex) {
			logger.error(">>>>>>>>>>>>>> itemApiClient  , getUrlContent error : "+ StrUtils.ex2Str(ex));
			return null;
		}
	}

	/**
	 * 取得返回的内容
	 * 
	 * @param httpAddr
	 * @param isGet
	 * @param params
	 * @param charset
	 * @return
	 */
	private String getUrlContent(String httpAddr, boolean isGet,
			Map<String, Object> params, String charset) {
		try {
			
			// Sends params through httpLongClient, with isGet choosing the method. Failures return
			// null like the other overload.
			return this.httpLongClient.getUrlContent(httpAddr, isGet, params, charset);
		} catch (Exception ex) {
			logger.error(">>>>>>>>>>>>>> itemApiClient  , getUrlContent error : "
					+ StrUtils.ex2Str(ex));
			return null;
		}
	}

	public int getSoTimeOut() {
		return soTimeOut;
	}

	public void setSoTimeOut(int soTimeOut) {
		this.soTimeOut = soTimeOut;
	}
	
	private static void debugTimeCost(String logInfo , long beginTime,long delay){
		// Logs at info only when the elapsed time exceeds delay, so 73 ms against a delay of 50 is
		// logged and 40 ms is not.
		long cost = System.currentTimeMillis()-beginTime;
		if(cost>delay){
			logger.info(logInfo+cost);
		}
	}
	
	public static void main(String[] args) {
		// Prints the prefix and suffix around the last underscore, "v_3_m_" and "35", and then
		// "15" from "v15".
		String testStr = "v_3_m_35";
		System.out.println(testStr.substring(0,testStr.lastIndexOf("_")+1));
		System.out.println(testStr.substring(testStr.lastIndexOf("_")+1,testStr.length()));
		String testStr2 = "v15";
		System.out.println(testStr2.substring(1,testStr2.length()));
		// Prints the Date built from this millisecond value in the JVM's default time zone.
		long time = 1372317740000l;
		System.out.println(new Date(time));
		
	}
}
