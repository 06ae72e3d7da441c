/*
 * Static helpers for a servlet service: IPv4 text/number conversion, digit and JSON value checks,
 * HTML/XML escaping, link building, duration and date formatting, cache headers, broker host
 * extraction, sub-array slicing, and a POST call to a word-check endpoint. No method keeps state
 * between calls except the shared logger, so every method can be called on its own in any order.
 */
package com.eltevel.itemviewsrv.tool;

import com.eltevel.security.message.SecurityUtil;
import com.eltevel.utils.client.HTTPLongClient;
import com.eltevel.utils.web.RequestUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * 工具类
 */
public class Utility {

	/**
	 * Shared by getHttpContent and isItemSecurity to record failures before they return their
	 * fallback value.
	 */
	private static final Logger logger = Logger.getLogger(Utility.class);

	/**
	 * ip转成int
	 * 
	 * @param ip
	 * @return
	 */
	public static int ipToInt(String ip) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			byte[] bytes = address.getAddress();
			int a = byte2int(bytes[0]);
			int b = byte2int(bytes[1]);
			int c = byte2int(bytes[2]);
			int d = byte2int(bytes[3]);
			int result = a << 24 | b << 16 | c << 8 | d;
			return result;
		} catch (UnknownHostException e) {
			return 0;
		}
	}
	
	public static int byte2int(byte b){
		// Same as b & 0xff: the low seven bits are kept and the sign bit is put back as bit 7, so
		// byte -64 becomes 192.
		int l = b & 0x7f;
		if(b<0){
			l |= 0x80;
		}
		return l;
	}
	
	public static long ip2long(String ip){
		// Widens the possibly negative packed int back to its unsigned value, so -1062731518
		// becomes 3232235778 again.
		int ipNum = ipToInt(ip);
		return int2long(ipNum);
	}
	
	public static long int2long(int i){
		// Keeps the low 31 bits and restores bit 31 when the int is negative, which equals i &
		// 0xffffffffL.
		long l = i & 0x7fffffffL;
		if(i<0){
			l |= 0x80000000L;
		}
		return l;
	}
	
	public static String long2ip(long ip){

        int b[] = new int[4];

        b[0] = (int) ((ip >> 24) & 0xff);
        b[1] = (int) ((ip >> 16) & 0xff);
        b[2] = (int) ((ip >> 8) & 0xff);
        b[3] = (int) (ip & 0xff);

        return Integer.toString(b[0])+"."+Integer.toString(b[1])+"."+Integer.toString(b[2])+"."+Integer.toString(b[3]);

    }

	/**
	 * 判断一个字符串是否是数字
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNum(String s) {
		try {
			// Accepts only ASCII digits, with no sign, decimal point or length limit, so a true
			// result does not mean the value fits in an int.
			if (s == null || "".equals(s))
				return false;

			for (int i = 0; i < s.length(); i++) {
				if ('0' > s.charAt(i) || s.charAt(i) > '9')
					return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getHttpContent(String httpAddr) {
		try {
			// Any failure is logged with the address and turned into null, so callers must check
			// for null.
			return HTTPLongClient.getUrlContent(httpAddr, true, "utf-8");
		} catch (Exception e) {
			logger.error(httpAddr, e);
			return null;
		}
	}

	/**
	 * 处理生成标签
	 * 
	 * @param link
	 * @param value
	 * @return
	 */
	public static String getLocationHref(String link, String value) {
		if (null == value)
			value = "";
		String retValue = "";
		// Commas split the value; StringTokenizer skips empty tokens, and the loop stops after ten
		// links.
		StringTokenizer tokenValue = new StringTokenizer(value, ",");
		for (int i = 0; tokenValue.hasMoreTokens() && i != 10; i++) {
			StringBuilder builder = new StringBuilder();
			String token = tokenValue.nextToken();
			try {
				// The raw token is URL-encoded for the href, while the displayed text is
				// HTML-escaped; "a b,c&d" yields hrefs ending "a+b" and "c%26d" with texts "a b"
				// and "c&amp;d".
				String href = URLEncoder.encode(token, "utf-8");
				token = htmlSpecialReplace(token);
				retValue = builder.append(retValue).append("<a target='_blank' href='").append(link)
						.append(href).append("'>").append(token).append("</a>").toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return retValue;
	}

	/**
	 * 转换为int值，无法转换时返回0
	 * 
	 * @param obj
	 * @return
	 */
	public static int getMemValue(Object obj) {
		int iReturn = 0;
		if (obj instanceof String) {
			try {
				// Text is trimmed before parsing and any parse failure gives 0; types other than
				// String, Integer and Long also give 0.
				iReturn = Integer.parseInt(((String) obj).trim());
			} catch (Exception e) {
				iReturn = 0;
			}
		} else if (obj instanceof Integer) {
			iReturn = (Integer) obj;
		} else if (obj instanceof Long)
			iReturn = (int) (long) (Long) obj;
		return iReturn;
	}

	public static String getJsonCallBack(HttpServletRequest request) {
		String jsonCallBack = request.getParameter("jsoncallback");
		// Only letters, digits, underscore, dot and dollar pass; anything else is replaced by an
		// empty callback name.
		if (jsonCallBack == null || !jsonCallBack.matches("[\\w.$]+")) {
			jsonCallBack = "";
		}
		return htmlSpecialReplace(jsonCallBack);
	}

	public static int getJSONIntProp(Map json, String field) {
		Object obj = json.get(field);
		if (obj == null) {
			return 0;
		}
		// JSON numbers may arrive as Long and are narrowed; any other non-Integer value throws
		// ClassCastException.
		if (obj instanceof Long) {
			return ((Long) obj).intValue();
		}
		return (Integer) obj;
	}

	public static int getJSONIntProp(Map json, String field, int defValue) {
		Object obj = json.get(field);
		if (obj == null) {
			// Unlike the two-argument form, a missing or null field returns the given default
			// instead of 0.
			return defValue;
		}
		if (obj instanceof Long) {
			return ((Long) obj).intValue();
		}
		return (Integer) obj;
	}

	/**
	 * 取json串中的字符串
	 * 
	 * @param json
	 * @param field
	 * @return
	 */
	public static String getJSONString(JSONObject json, String field) {
		Object obj = json.get(field);
		// Any non-null value, whatever its type, is turned into text with String.valueOf.
		if (obj == null)
			return null;
		else
			return String.valueOf(obj);
	}

	public static String xmlSpecialReplace(String content) {
		if (content == null) {
			return "";
		}
		content = content.replaceAll("", "");
		// The four characters < & > " become entities; every other character is copied as is.
		StringBuilder sb = new StringBuilder();
		char chars[] = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
			case '<':
				sb.append("&lt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			default:
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}

	public static String htmlSpecialReplace(String content) {
		if (content == null) {
			return "";
		}
		// A null input gives an empty string, so callers can pass request values straight in.
		StringBuilder sb = new StringBuilder();
		char chars[] = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
			case '<':
				sb.append("&lt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			default:
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}

	/*
	 * 
	 * 毫秒数格式化为时长字符串
	 */
	public static String getTime(long time) {
		String ret = "0";
		// Milliseconds are cut down to whole seconds; 3725000 gives 3725 s, so h=1, m=2, s=5 and
		// the result is "1:02:05", with hours unpadded.
		time = time / 1000;
		if (time >= 3600) {
			long h = time / 3600;
			long m = (time - h * 3600) / 60;
			long s = time - h * 3600 - m * 60;
			ret = (h + ":" + ((m > 9) ? m : ("0" + m)) + ":" + ((s > 9) ? s : ("0" + s)));
		} else if (time >= 60 && time < 3600) {
			long m = time / 60;
			long s = time - m * 60;
			ret = ((m > 9) ? m : ("0" + m)) + ":" + ((s > 9) ? s : ("0" + s));
		} else {
			// Under a minute the result is always "00:" plus two-digit seconds, so 7000 ms gives
			// "00:07".
			ret = "00" + ":" + ((time > 9) ? time : ("0" + time));
		}
		return ret;
	}

	/**
	 * 判断请求是否来自内网
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isFromInside(HttpServletRequest request) {
		String ip = RequestUtil.getIP(request);
		if (ip.startsWith("10.") || ip.startsWith("192.168.") || ip.startsWith("127.") || ip.equals("") || ip.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	public static void setCacheHeader(HttpServletResponse response, long second) {
		Date now = new Date();
		// With second = 60, Expires is now plus 60000 ms, Last-Modified is now and Cache-Control
		// is "max-age=60".
		long expiresTime = now.getTime() + second * 1000;
		response.setDateHeader("Expires", expiresTime);
		response.setDateHeader("Last-Modified", now.getTime());
		response.setHeader("Cache-Control", "max-age=" + second);
	}

	public static ArrayList<String> getMQIp(String failOverAddr) {
		if (failOverAddr == null) {
			return new ArrayList<String>();
		}
		ArrayList<String> res = new ArrayList<String>();
		Pattern p = Pattern.compile("://([^:/,)]+)");
		Matcher m = p.matcher(failOverAddr);
		while (m.find()) {
			res.add(m.group(1));
		}
		return res;
	}

	public static String getDateTime(Date date) {
		if (date == null) {
			date = new Date();
		}
		// A new formatter per call keeps a SimpleDateFormat from being shared between threads; the
		// result is fourteen digits with the year first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

	public static String getDate(Date date) {
		// A null date means the current time, as in the other date formatters.
		if (date == null) {
			date = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String getPubDate(Date date) {
		if (date == null) {
			date = new Date();
		}
		// 2011 06 20 13 30 40
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH mm ss");
		return sdf.format(date);
	}

	public static String getRealDateTime(Date date) {
		if (date == null) {
			date = new Date();
		}
		// 2011-06-20 13:30:40
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 是否要走红土安全检查
	 * 
	 * @return
	 */
	public static boolean isItemSecurity() {
		try {
			// Only a flag value of exactly 1 turns the check on; any exception reads as off.
			int state = SecurityUtil.getRedTudou(102);
			if (state == 1) {

				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error("error when read security firstcheck flag");
			return false;
		}
	}

	public static String wordCheck(String checkUrl, String appId, String userId, String ip, String word)
			throws Exception {
		//check word
		String checkResult = Utility.getWordCheckedResult(checkUrl, appId, userId, word, ip);
		return checkResult;
	}

	/**
	 * 名字过滤
	 * 
	 * @param word
	 * @return
	 * @throws Exception
	 */

	public static String getWordCheckedResult(String urlAddr, String appId, String userId, String word, String ip)
			throws Exception {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(urlAddr);
		urlBuf.append("?app=").append(appId);
		// A null or "0" user id is sent as an empty uid.
		urlBuf.append("&uid=").append(URLEncoder.encode(((userId == null || "0".equals(userId)) ? "" : userId), "utf-8"));
		urlBuf.append("&ip=");
		urlBuf.append(URLEncoder.encode((ip == null ? "" : ip), "utf-8"));
		URL url = new URL(urlBuf.toString());
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setRequestMethod("POST");
		// The connection waits at most 1 s to connect and 3 s per read; failures propagate as
		// exceptions.
		httpURLConnection.setConnectTimeout(1000);
		httpURLConnection.setReadTimeout(3000);
		httpURLConnection.connect();
		BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(httpURLConnection.getOutputStream(), "utf-8"));
		out.write("txt=");
		out.write(URLEncoder.encode(word, "utf-8"));
		out.flush();
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
		char[] readBuf = new char[4];
		// A single read takes at most four characters of the reply; end of stream (-1) is turned
		// into an empty string by the Math.max below.
		int readCount = in.read(readBuf);
		in.close();
		String str = new String(readBuf, 0, Math.max(readCount, 0));
		httpURLConnection.disconnect();
		return str;
	}

	public static <T> T[] safeSubArray(T objs[], int start, int end) {
		if (objs == null) {
			return null;
		}
		int size = objs.length;
		// Rejects a null array, a start outside the array, a non-positive end or an empty range by
		// returning null rather than throwing.
		if (start < 0 || start >= size || end <= 0 || start >= end) {
			return null;
		}
		// An end past the array is clamped, so with 10500 items the range 10000..10500 returns the
		// last 500.
		if (end >= size) {
			end = size;
		}
		return (T[]) ArrayUtils.subarray(objs, start, end);
	}

	public static void main(String[] argv) {
		List<Integer> is = new LinkedList<Integer>();
		for (int i = 0; i < 10500; i++) {
			is.add(i);
		}
		// Walks 10500 items in slices of 500, giving 21 slices; the loop ends when start reaches
		// 10500.
		Integer itemIds[] = is.toArray(new Integer[is.size()]);
		int start = 0;
		int end = start + 500;
		while (start < itemIds.length) {
			Integer subItemIds[] = safeSubArray(itemIds, start, end);
			System.out.println(start + " : " + subItemIds.length + " : " + ToStringBuilder.reflectionToString(subItemIds));
			start = end;
			end += 500;
		}
		System.out.println(getDateTime(new Date()));
	}

}
