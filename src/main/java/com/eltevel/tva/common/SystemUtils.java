/*
 * Static helpers for servlet code: escaping text for HTML and XML, building anchor lists, reading
 * numbers and strings from JSON maps, formatting durations and dates, recognizing private-range
 * client addresses, setting cache headers and extracting broker hosts. getLocationHref and
 * getJsonCallBack both pass their output through htmlSpecialReplace, and md5 hands its digest to
 * encodeHex. wordCheck only reorders its arguments for getWordCheckedResult, which posts text to a
 * remote checker and returns the start of the reply. The shared state is the logger and a map
 * filled once in the static initializer.
 */
package com.eltevel.tva.common;

import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.web.RequestUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class SystemUtils {
    private static final Logger logger = Logger.getLogger(SystemUtils.class);
    /**
     * Key n maps to the comma list of 1 through n, so 3 gives "1,2,3".
     */
    private static final Map<Integer, String> HD_TYPE_MAP = new HashMap<Integer, String>();
    static {
        HD_TYPE_MAP.put(1, "1");
        HD_TYPE_MAP.put(2, "1,2");
        HD_TYPE_MAP.put(3, "1,2,3");
        HD_TYPE_MAP.put(4, "1,2,3,4");
        HD_TYPE_MAP.put(5, "1,2,3,4,5");
    }
	/**
	 * Builds one anchor per comma-separated token, at most ten, with the token URL-encoded into
	 * href after link and HTML-escaped into the text. For link "/s?q=" and value "a b,c" the
	 * result is "<a target='_blank' href='/s?q=a+b'>a b</a><a target='_blank'
	 * href='/s?q=c'>c</a>". A null or empty value gives "", and empty tokens between commas are
	 * skipped.
	 */
	public static String getLocationHref(String link, String value) {
		if (null == value)
			value = "";
		String retValue = "";
		StringTokenizer tokenValue = new StringTokenizer(value, ",");
		for (int i = 0; tokenValue.hasMoreTokens() && i != 10; i++) {
			StringBuilder builder = new StringBuilder();
			String token = tokenValue.nextToken();
			try {
				String href = URLEncoder.encode(token, "utf-8");
				token = htmlSpecialReplace(token);
				retValue = builder.append(retValue).append("<a target='_blank' href='").append(link).append(
						href).append("'>").append(token).append("</a>").toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return retValue;
	}
    /**
     * Strings are trimmed and parsed, with unparsable text giving 0; a Long is narrowed with
     * intValue; null or any other type gives 0.
     */
    public static int getMemValue(Object obj) {
        int iReturn = 0;
        if (obj instanceof String) {
            try {
                iReturn = Integer.parseInt(((String)obj).trim());
            } catch (Exception e) {
                iReturn = 0;
            }
        } else if (obj instanceof Integer) {
            iReturn = (Integer)obj;
        } else if (obj instanceof Long) {
            iReturn = ((Long)obj).intValue();
        }
        return iReturn;
    }
    public static String getJsonCallBack(HttpServletRequest request) {
    	String jsonCallBack = request.getParameter("jsoncallback");
    	// Allows only letters, digits, underscore, dot and dollar, so anything else, including a
    	// missing parameter, becomes the empty string; the escaping below then finds nothing to
    	// change.
    	if (jsonCallBack == null || !jsonCallBack.matches("[\\w.$]+")) {
    		jsonCallBack = "";
    	}
    	return SystemUtils.htmlSpecialReplace(jsonCallBack);
    }
    
    //获得JSON中的数值属性
    public static int getJSONIntProp(Map json, String field) {
        // A missing key or null value gives 0, a Long is narrowed by dropping its high bits, and
        // any other non-Integer value throws ClassCastException.
        Object obj = json.get(field);
        if (obj == null) {
            return 0;
        }
        else {
            if (obj instanceof java.lang.Long) {
                return (int) ((Long) obj).longValue();
            }
            else {
                return (Integer) obj;
            }
        }
    }
    
  //获得JSON中的数值属性
    public static int getJSONIntProp(Map json, String field, int defValue) {
        // Same conversion as the two-argument form, except that a missing or null value returns
        // defValue instead of 0.
        Object obj = json.get(field);
        if (obj == null) {
            return defValue;
        }
        else {
            if (obj instanceof java.lang.Long) {
                return (int) ((Long) obj).longValue();
            }
            else {
                return (Integer) obj;
            }
        }
    }
    
    //获得JSON中的字符属性
    public static String getJSONString(JSONObject json, String field) {
        // Returns null for a missing key, otherwise the value's text, so a Long 5 gives "5".
        Object obj = json.get(field);
        if (obj == null) {
            return null;
        }
        else {
            return String.valueOf(obj);
        }
    }
    
    /**
     * xml特殊字符转义
     * @param content 待转义的字符串
     * @return 返回转义后的字符串
     */
    public static String xmlSpecialReplace(String content) {
    	// Escapes four characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; apostrophes
    	// and all other characters pass through, and null gives "".
    	if (content == null) {
    		return "";
    	}
    	content = content.replaceAll("", "");
    	StringBuilder sb = new StringBuilder();
    	char[] chars = content.toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    		switch (chars[i]) {
    			case '<': 
    				sb.append("&lt;");
    				break;
    			case '>': 
    				sb.append("&gt;");
    				break;
    			case '&':
    				sb.append("&amp;");
    				break;
    			case '\"':
    				sb.append("&quot;");
    				break;
    			default: sb.append(chars[i]);
    		}
    	}

    	return sb.toString();
    }

    /**
     * html特殊字符转义
     */
    public static String htmlSpecialReplace(String content) {
    	if (content == null) {
    		return "";
    	}
    	StringBuilder sb = new StringBuilder();
    	char[] chars = content.toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    		switch (chars[i]) {
    			case '<': 
    				sb.append("&lt;");
    				break;
    			case '>': 
    				sb.append("&gt;");
    				break;
    			case '&':
    				sb.append("&amp;");
    				break;
    			case '\"':
    				sb.append("&quot;");
    				break;
    			default: sb.append(chars[i]);
    		}
    	}

    	return sb.toString();    	
    }
    //将毫秒转换为时间格式 小时:分:秒 
    public static String getTime(long time) {
    	// Milliseconds are truncated to whole seconds first; 3725000 gives "1:02:05" with hours
    	// unpadded, 65000 gives "01:05" and 5000 gives "00:05".
    	String ret = "0";
    	time = time/1000;
    	if(time >= 60*60) {
    		long h = time/60/60;
    		long m = (time-h*60*60)/60;
    		long s = time-h*60*60-m*60;
    		ret = h+":" + (m>9?m:"0"+m) + ":" + (s > 9?s : ("0"+s));
    	}else if(time >= 60 && time < 60*60) {
    		long m = time/60;
    		long s = time-m*60;
    		ret = (m>9?m:"0"+m) + ":" + (s > 9?s : ("0"+s));
    	} else {
    		ret = "00:" + ((time > 9)?time:("0"+time));
    	}
    	return ret;
    }
    /**
     * 判断是内部请求还是外部请求
     */
    public static boolean isFromInside(HttpServletRequest request) {
    	// Client addresses starting with 10., 192.168. or 127. count as inside.
    	String ip = RequestUtil.getIP(request);
    	if (ip.startsWith("10.")
    			|| ip.startsWith("192.168.")
    			|| ip.startsWith("127.")
    			|| ip.equals("")
    			|| ip.equals("")
    		
    	) {
    		return true;
    	} else {
    		return false;
    	}
    }
    /**
     * Expires and Last-Modified come from one Date, so they stay exactly second seconds apart; for
     * second = 300 the header reads max-age=300 and Expires lies five minutes ahead.
     */
    public static void setCacheHeader(HttpServletResponse response, long second) {
    	Date now = new Date();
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
    public static String getDateTime(Date date){
    	// Each of these date formatters treats a null date as the current time and builds its own
    	// SimpleDateFormat, which is not thread-safe to share.
    	if(date==null){
    		date = new Date();
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	return sdf.format(date);
    }
    public static String getDate(Date date){
    	if(date==null){
    		date = new Date();
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	return sdf.format(date);
    }
    public static String getPubDate(Date date){
    	if(date==null){
    		date = new Date();
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH mm ss");
    	return sdf.format(date);
    }
    public static String getRealDateTime(Date date){
    	if(date==null){
    		date = new Date();
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return sdf.format(date);
    }
    
    public static String wordCheck(String checkUrl,String appId,String userId,String ip,String word)throws Exception{
    	// ip and word are swapped when passed on, so callers of each method must follow that
    	// method's own parameter order.
    	return getWordCheckedResult(checkUrl, appId, userId, word, ip);
    }
    public static String getWordCheckedResult(String urlAddr,String appId, String userId, String word,String ip)throws Exception {
    	StringBuffer urlBuf = new StringBuffer();
    	urlBuf.append(urlAddr);
    	urlBuf.append("?app=").append( appId);
    	// A null or "0" user id is sent as an empty uid and a null ip as an empty ip; appId is
    	// appended without encoding.
    	urlBuf.append("&uid=").append(URLEncoder.encode((userId == null || "0".equals(userId))?"":userId, "utf-8"));
    	urlBuf.append("&ip=").append(URLEncoder.encode((ip == null)?"":ip, "utf-8"));
		URL url = new URL(urlBuf.toString());
		HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setRequestMethod("POST");
		// Connecting may take at most one second and each read three seconds; timeouts and other
		// I/O failures propagate to the caller.
		httpURLConnection.setConnectTimeout(1000);
		httpURLConnection.setReadTimeout(3000);
		httpURLConnection.connect();
	    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(),"utf-8"));
	    out.write("txt=");
	    out.write(URLEncoder.encode(word, "utf-8"));
	    out.flush();
	    out.close();
	    BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
	    // Only a single read of up to four characters is returned, decoded with the platform
	    // default charset; end of stream gives -1, which Math.max turns into an empty string.
	    char[] readBuf = new char[4];
	    int readCount = in.read(readBuf);
	    in.close();
		String str = new String(readBuf,0,Math.max(readCount, 0));
		httpURLConnection.disconnect();		    
    	return str;
	}
    
    public static <T> T[] safeSubArray(T[] objs, int start, int end){
		// Returns null for a null array, a start outside 0..length-1, an end of 0 or below, or
		// start not below end; an end past the array is clamped, so length 10 with (8, 20) gives
		// elements 8 and 9.
		if (objs == null) return null;
		int size = objs.length;
		if (start >=0 && start < size && end > 0 && start < end){
			if (end >= size) end = size;
		}
		else{
			return null;
		}
		return (T[]) ArrayUtils.subarray(objs, start, end);
	}

	public static final String md5(String data) {
		MessageDigest digest = null;

		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				logger.error("Failed to load the MD5 MessageDigest.");
				e.printStackTrace();
			}
		}

		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on it.
		digest.update(data.getBytes());

		return encodeHex(digest.digest());
	}

	/**
	 * Encode a hash of bytes represented as an array of bytes into an
	 * alphanumeric string of double character.
	 */
	private static final String encodeHex(byte[] bytes) {
		// Masks each byte to 0..255 and pads values below 16 with a zero, so 0x0a becomes "0a" and
		// -1 becomes "ff"; an MD5 digest yields 32 characters.
		StringBuffer buf = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			if (((int) bytes[i] & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Long.toString((int) bytes[i] & 0xff, 16));
		}

		return buf.toString();
	}

	// 按每500个分段输出数组内容
	public static void main(String argv[]) {
		// Builds the integers 0 to 10499 and walks them in steps of 500, so start runs 0, 500, ...
		// 10000 for 21 slices, then prints the current timestamp.
		List<Integer> is = new LinkedList<Integer>();

		for (int i = 0; i < 10500; i++) {
			is.add(i);
		}
		Integer[] itemIds = is.toArray(new Integer[is.size()]);
		int start = 0;
		while (start < itemIds.length) {
			// Slices with Utility.safeSubArray rather than this class's method.
			Integer[] subItemIds = Utility.safeSubArray(itemIds, start, start + 500);
			System.out.println(start + " : " + subItemIds.length + " : " + ToStringBuilder.reflectionToString(subItemIds));
			start += 500;
		}
		System.out.println(getDateTime(new Date()));
	}
}
