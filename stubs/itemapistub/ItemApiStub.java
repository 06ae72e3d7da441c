/*
 * Stand-in for the item HTTP API (and the word-check service), which can't be had here.
 * It keeps a few items in memory, loaded from a JSON data file (stubs/items.json), computes every answer
 * from them the way the item clients read it (in GBK), and with xmem=true writes what it answered into
 * memcached under the keys that the clients read next.
 * Run by hand: ItemApiStub <port> <memcached host:port> <data file>
 */
package itemapistub;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.utils.json.JsonTool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ItemApiStub implements HttpHandler {
	private static final Logger logger = Logger.getLogger(ItemApiStub.class);
	private static final String CHARSET = "GBK";
	private static final String WORD_CHECK = "/wordcheck";

	private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	/** 每个item在数据文件中的其余字段：playTimes, commentCount, digCount, password, segs, image */
	private final Map<Integer, JSONObject> extras = new LinkedHashMap<Integer, JSONObject>();
	private final String banChecked;
	private final JSONArray bannedWords;
	private final MemcachedClient memcached;
	private final HttpServer server;

	public ItemApiStub(int port, String memcachedAddr, File dataFile) throws IOException {
		JSONObject data = (JSONObject) JSONValue.parse(FileUtils.readFileToString(dataFile, "UTF-8"));
		for (Object obj : (JSONArray) data.get("items")) {
			JSONObject json = (JSONObject) obj;
			Item item = JsonTool.readValue(json.toJSONString(), Item.class);
			items.put(item.getItemID(), item);
			extras.put(item.getItemID(), json);
		}
		banChecked = (String) data.get("banChecked");
		bannedWords = (JSONArray) data.get("bannedWords");
		memcached = new XMemcachedClientBuilder(AddrUtil.getAddresses(memcachedAddr)).build();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		ItemApiStub stub = new ItemApiStub(Integer.parseInt(args[0]), args[1], new File(args[2]));
		System.out.println("item API stand-in on http://127.0.0.1:" + stub.getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			String path = exchange.getRequestURI().getPath();
			// the word check encodes its values as utf-8, the item clients their forms as GBK
			String charset = WORD_CHECK.equals(path) ? "UTF-8" : CHARSET;
			readParams(exchange.getRequestURI().getRawQuery(), params, charset);
			readParams(IOUtils.toString(exchange.getRequestBody(), charset), params, charset);
			answer = answer(path, params);
		} catch (Exception e) {
			logger.error(exchange.getRequestURI(), e);
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] body = answer.getBytes(CHARSET);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + CHARSET);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void readParams(String form, Map<String, String> params, String charset) throws IOException {
		if (StringUtils.isEmpty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				params.put(URLDecoder.decode(pair.substring(0, pos), charset),
						URLDecoder.decode(pair.substring(pos + 1), charset));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized String answer(String path, Map<String, String> p) throws Exception {
		boolean xmem = "true".equals(p.get("xmem"));
		String method = p.containsKey("method") ? p.get("method") : StringUtils.defaultString(p.get("m"));
		JSONObject result = new JSONObject();
		if ("/item/single".equals(path)) {
			return "true".equals(p.get("json")) ? itemJson(toInt(p.get("iid")), xmem) : itemToJSON(toInt(p.get("iid")));
		} else if ("/item/multi".equals(path)) {
			if (!"true".equals(p.get("json"))) {
				JSONArray array = new JSONArray();
				for (String id : StringUtils.split(p.get("ids"), ",")) {
					if (items.containsKey(toInt(id))) {
						array.add(items.get(toInt(id)).toJSON());
					}
				}
				return array.toJSONString();
			}
			for (String id : StringUtils.split(p.get("ids"), ",")) {
				result.put(id, itemJson(toInt(id), xmem));
			}
		} else if ("/item/fill".equals(path)) {
			for (String id : StringUtils.split(p.get("ids"), ",")) {
				Item item = items.get(toInt(id));
				memcached.set("iid_" + id, 0, item == null ? "NULL" : item);
			}
			return "success";
		} else if ("/item/playTimes".equals(path)) {
			for (String id : StringUtils.split(p.get("i"), "[], ")) {
				if (items.containsKey(toInt(id))) {
					long count = extra(toInt(id), "playTimes");
					result.put(id, count);
					if (xmem) {
						memcached.set("item_his_pt_" + id, 0, String.valueOf(count));
					}
				}
			}
		} else if ("/item/api".equals(path)) {
			return itemApi(method, p);
		} else if ("/comment/api".equals(path)) {
			return "getCmtCnt".equals(method) ? count(extra(toInt(p.get("iid")), "commentCount"))
					: counts(p.get("ids"), ",", "commentCount");
		} else if ("/dig/api".equals(path)) {
			return "dc".equals(method) ? count(extra(toInt(p.get("itemId")), "digCount"))
					: counts(p.get("itemIds"), "|", "digCount");
		} else if ("/item/banChecked".equals(path)) {
			result.put("status", 1);
			result.put("message", banChecked);
		} else if ("/item/seg".equals(path)) {
			if (!"getMultiItemSegs".equals(method)) {
				return writeSegs(toInt(p.get("iid")));
			}
			for (String id : StringUtils.split(p.get("iids"), ",")) {
				writeSegs(toInt(id));
			}
			return "success";
		} else if ("/item/image".equals(path)) {
			return picUrls(StringUtils.split(p.get("iids"), ","), StringUtils.split(p.get("pfs"), ","), xmem);
		} else if (WORD_CHECK.equals(path)) {
			// 1: the word holds a banned word, 0: it is clean
			for (Object word : bannedWords) {
				if (StringUtils.contains(p.get("txt"), (String) word)) {
					return "1";
				}
			}
			return "0";
		} else {
			return "NULL";
		}
		return result.toJSONString();
	}

	private String itemApi(String method, Map<String, String> p) throws Exception {
		int itemId = toInt(p.get("itemId"));
		Item item = items.get(itemId);
		if ("countItem".equals(method) || "multiCountItem".equals(method)) {
			JSONObject result = new JSONObject();
			for (String userId : StringUtils.split(StringUtils.defaultString(p.get("userId"), p.get("userIds")), ",")) {
				int count = 0;
				for (Item owned : items.values()) {
					count += owned.getOwnerID() == toInt(userId) ? 1 : 0;
				}
				result.put(userId, count);
			}
			return result.toJSONString();
		} else if (item == null) {
			return "NULL";
		} else if ("itemPwd".equals(method)) {
			return StringUtils.defaultString((String) extras.get(itemId).get("password"), "NULL");
		} else if ("dafen".equals(method)) {
			int all = item.getRatingall();
			item.setRatingavg((item.getRatingavg() * all + toInt(p.get("mark"))) / (all + 1));
			item.setRatingall(all + 1);
		} else if ("ckItem".equals(method)) {
			item.setIsChecked(toInt(p.get("isCheck")));
		} else if ("update".equals(method)) {
			item.setTitle(StringUtils.defaultString(p.get("title"), item.getTitle()));
			item.setComments(StringUtils.defaultString(p.get("comments"), item.getComments()));
			item.setPicurl(StringUtils.defaultString(p.get("picurl"), item.getPicurl()));
			item.setTag(StringUtils.defaultString(p.get("tags"), item.getTag()));
			item.setShow_me(NumberUtils.toInt(p.get("showme"), item.getShow_me()));
			item.setChannelID(NumberUtils.toInt(p.get("channelid"), item.getChannelID()));
			item.setIsShareEnable(NumberUtils.toInt(p.get("shareenable"), item.getIsShareEnable()));
			item.setIsDownEnable(NumberUtils.toInt(p.get("downloadenable"), item.getIsDownEnable()));
		} else {
			return "NULL";
		}
		// 数据已变，缓存的视频失效
		memcached.delete("iid_json_" + itemId);
		memcached.delete("iid_" + itemId);
		return "succ";
	}

	private String itemJson(int itemId, boolean xmem) throws Exception {
		Item item = items.get(itemId);
		String json = item == null ? "NULL" : JSONValue.toJSONString(item.getJsonItemMap4Memcache());
		if (xmem) {
			memcached.set("iid_json_" + itemId, 0, json);
		}
		return json;
	}

	private String itemToJSON(int itemId) {
		return items.containsKey(itemId) ? items.get(itemId).toJSON().toJSONString() : "NULL";
	}

	/** writes an item's segments into memcached and answers them, "NULL" for an item without any */
	private String writeSegs(int itemId) throws Exception {
		JSONObject segs = extras.containsKey(itemId) ? (JSONObject) extras.get(itemId).get("segs") : null;
		if (segs != null) {
			memcached.set("iid_seg_" + itemId, 0, segs.toJSONString());
		}
		return segs != null ? segs.toJSONString() : "NULL";
	}

	/** 按客户端的方式由token拼出图片地址：g开头的token优先，否则用_i的token */
	@SuppressWarnings("unchecked")
	private String picUrls(String[] itemIds, String[] pfs, boolean xmem) throws Exception {
		JSONObject result = new JSONObject();
		for (String id : itemIds) {
			JSONObject image = extras.containsKey(toInt(id)) ? (JSONObject) extras.get(toInt(id)).get("image") : null;
			if (image == null) {
				continue;
			}
			if (xmem) {
				memcached.set("iid_image_" + id, 0, image.toJSONString());
			}
			if (Long.valueOf(2).equals(image.get("media_type"))) {
				continue;
			}
			JSONObject urls = new JSONObject();
			for (Object key : image.keySet()) {
				if ("media_type".equals(key)) {
					continue;
				}
				String pf = StringUtils.removeEnd((String) key, "_i");
				String token = (String) image.get(pf);
				String host = token == null ? "i" : "g";
				token = token == null ? (String) image.get(pf + "_i") : token;
				if (token != null && (pfs == null || pfs.length == 0 || ArrayUtils.contains(pfs, pf))) {
					urls.put(pf, "http://" + host + (toInt(id) % 4 + 1) + ".imgcdn.example" + token);
				}
			}
			result.put(id, urls);
		}
		return result.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private String count(long count) {
		JSONObject result = new JSONObject();
		result.put("count", count);
		return result.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private String counts(String ids, String separator, String field) {
		JSONObject result = new JSONObject();
		for (String id : StringUtils.split(ids, separator)) {
			result.put(id, extra(toInt(id), field));
		}
		return result.toJSONString();
	}

	private long extra(int itemId, String field) {
		Object value = extras.containsKey(itemId) ? extras.get(itemId).get(field) : null;
		return value == null ? 0 : (Long) value;
	}

	private static int toInt(String value) {
		return NumberUtils.toInt(value, 0);
	}
}
