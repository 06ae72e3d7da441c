/*
 * Fetches item records from a remote HTTP service and maps each JSON reply to Item objects. Each
 * lookup method builds request parameters and hands them to execHTTPGet, which sends them and
 * returns the response body. That body then goes through parse2JSONObject or parse2JSONArray, and
 * parseItem copies the fields into an Item. Lookups read itemURL or mulItemURL, app and timeout,
 * so these setters are called first. Transport failures surface as RuntimeException and parse
 * failures as IllegalArgumentException.
 */
package com.eltevel.itemviewsrv.client;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.lang.DateUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@Deprecated
public class ItemServiceClient {
    private static final Logger logger = Logger.getLogger(ItemServiceClient .class);
    /**
     * Value in milliseconds, used as both the connection timeout and the socket read timeout for
     * every request.
     */
    private int timeout = 5000;
    private String itemURL;
    private String mulItemURL;
    private String app;
    
    public void setApp(String app) {
        this.app = app;
    }

    public void setItemURL(String itemURL) {
        this.itemURL = itemURL;
    }

    public void setMulItemURL(String mulItemURL) {
        this.mulItemURL = mulItemURL;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Ids of zero or below return null without a request; a reply that is empty or "NULL" also
     * yields null, through parse2JSONObject and parseItem.
     */
    public Item getItemById(int iid) {
        if(iid <= 0){
            return null;
        }
        String jsonResult = execHTTPGet(itemURL, 
                new NameValuePair("method", "getItem"), 
                new NameValuePair("iid", iid + ""));
        return parseItem(parse2JSONObject(jsonResult));
    }
    
    /**
     * The ids string is sent unchanged as the "ids" parameter. A "NULL" reply gives null rather
     * than an empty list.
     */
    public List<Item> getItemsByIds(String itemIds) {
        if(itemIds == null){
            return null;
        }
        String jsonResult = execHTTPGet(mulItemURL, 
                new NameValuePair("method", "getMultiItem"), 
                new NameValuePair("ids", itemIds));
        JSONArray jsonArray = parse2JSONArray(jsonResult);
        if(jsonArray == null){
            return null;
        }
        List<Item> result = new ArrayList<Item>();
            // Elements are cast to JSONObject as they are read, so a non-object element throws
            // ClassCastException. An empty object becomes a null entry in the list, through
            // parseItem.
            Iterator<JSONObject> iter=jsonArray.iterator();
            while(iter.hasNext()) {
                result.add(parseItem(iter.next()));
        }
        return result;
    }
    
    /**
     * Joins the ids with commas, so [3, 7, 12] becomes "3,7,12"; an empty list sends an empty
     * "ids" value, and a null element is appended as "null".
     */
    public List<Item> getItemsByIdList(List<Integer> idList) {
        if(idList == null){
            return null;
        }
        StringBuilder itemIds=new StringBuilder(); 
        for (Integer itemId : idList) {
            itemIds.append(itemId).append(","); 
        }
        // Drops the trailing comma left by the loop, and only when at least one id was appended.
        if (itemIds.length()>0) {
            itemIds.deleteCharAt(itemIds.length() - 1);
        }
        
        String jsonResult = execHTTPGet(mulItemURL, 
                new NameValuePair("method", "getMultiItem"), 
                new NameValuePair("ids", itemIds.toString()));
        JSONArray jsonArray = parse2JSONArray(jsonResult);
        if(jsonArray == null){
            return null;
        }
        List<Item> result = new ArrayList<Item>();
            Iterator<JSONObject> iter=jsonArray.iterator();
            while(iter.hasNext()) {
                result.add(parseItem(iter.next()));
        }
        return result;
    }
    
    
    /**
     * Despite the name, it sends a POST with the parameters as form fields.
     */
    private String execHTTPGet(String url, NameValuePair... pair) {
        // A new client and connection manager are made per call, so no connection state is shared
        // between requests; the true flag makes the manager close the connection once it is
        // released.
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        PostMethod httpMethod = new PostMethod(url);
        HttpConnectionManagerParams params=new HttpConnectionManagerParams();
        params.setConnectionTimeout(timeout);
        params.setSoTimeout(timeout);
        client.getHttpConnectionManager().setParams(params);
        // The array has two extra slots beyond the caller's pairs: app goes second to last and
        // javaClient last. With two caller pairs the length is 4, with app at index 2 and
        // javaClient at index 3.
        NameValuePair[] nameValuePairs = new NameValuePair[pair.length + 2];
        for (int i = 0; i < pair.length; i++) {
            nameValuePairs[i] = pair[i];
        }
        nameValuePairs[nameValuePairs.length - 1] = new NameValuePair(
                "javaClient", "true");
        nameValuePairs[nameValuePairs.length - 2] = new NameValuePair(
                "app", app);
        httpMethod.addParameters(nameValuePairs);
        try {
            // Any status other than 200 becomes an IOException, which the handlers below log and
            // rethrow wrapped in a RuntimeException.
            if (client.executeMethod(httpMethod) != HttpStatus.SC_OK) {
                throw new IOException("http status " + httpMethod.getStatusCode() + " for " + url);
            }
            return httpMethod.getResponseBodyAsString();
        } catch (HttpException e) {
            logger.error("execHTTPGet", e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            logger.error("execHTTPGet", e);
            throw new RuntimeException(e);
        } catch (Exception e) {
            logger.error("execHTTPGet", e);
            throw new RuntimeException(e);
        } finally {
            // 释放连接
            httpMethod.releaseConnection();
        }
    }

    private JSONObject parse2JSONObject(String jsonValue) {
        try {
            // A null, empty or exactly "NULL" body gives null. A body whose top level is not an
            // object fails the cast and is rethrown as IllegalArgumentException.
            if ((StringUtils.isEmpty(jsonValue)) || "NULL".equals(jsonValue)) {
                return null;
            }
            JSONParser parser = new JSONParser();
            return (JSONObject) parser.parse(new StringReader(jsonValue));
        } catch (Exception e) {
            throw new IllegalArgumentException("转换字符串" + jsonValue
                    + "成json对象异常", e);
        }
    }

    private JSONArray parse2JSONArray(String jsonValue) {
        try {
            // Unlike parse2JSONObject, this check ignores case. A null body throws
            // NullPointerException inside the try, so the caller receives
            // IllegalArgumentException.
            if (jsonValue.equalsIgnoreCase("NULL")) {
                return null;
            }
            JSONParser parser = new JSONParser();
            return (JSONArray) parser.parse(new StringReader(jsonValue));
        } catch (Exception e) {
            throw new IllegalArgumentException("转换字符串" + jsonValue
                    + "成json对象异常", e);
        }
    }

    private Item parseItem(JSONObject result) {
        if (result == null || result.isEmpty()) {
            return null;
        }
        Item item = new Item();
        item.setCode((String) result.get("code"));
        item.setItemID(Utility.getJSONIntProp(result, "itemID"));
        item.setStatus(Utility.getJSONIntProp(result, "status"));
        // show_me defaults to 1 when absent. json-simple parses integers as Long, which the second
        // branch narrows to int.
        Object showMe = result.get("show_me");
        if (showMe == null) {
            item.setShow_me(1);
        } else if (showMe instanceof Long) {
            item.setShow_me(((Long) showMe).intValue());
        } else {
            item.setShow_me((Integer)showMe);
        }
        item.setMd5(Utility.getJSONString(result, "md5"));
        item.setLogoPosition(Utility.getJSONIntProp(result, "logoPosition"));
        String title = (String) result.get("title");
        title = Utility.htmlSpecialReplace(title);
        item.setTitle(title);
        item.setOwnerID(Utility.getJSONIntProp(result, "ownerID"));
        item.setNickname((String) result.get("nickname"));
        item.setDirector(Utility.getJSONIntProp(result, "director"));
        item.setUsername((String) result.get("username"));
        item.setIsChecked(Utility.getJSONIntProp(result, "isChecked"));
        item.setPicurl((String) result.get("picurl"));
        item.setChannelID(Utility.getJSONIntProp(result, "channelID"));
        item.setIsShareEnable(Utility.getJSONIntProp(result, "isShareEnable"));
        item.setIsDownEnable(Utility.getJSONIntProp(result, "isDownEnable"));
        String type = (String) result.get("mediatype");
        // Any mediatype other than "vi", including a missing one, is labelled as audio.
        if ("vi".equals(type)) {
            item.setMediatype("视频");
        } else {
            item.setMediatype("音频");
        }
        Object comments = result.get("comments");
        if (comments == null) {
            comments = "";
        }
        item.setComments(Utility.htmlSpecialReplace((String) comments));
        item.setTotalTime(Utility.getJSONIntProp(result, "totalTime"));
        item.setFormatTotalTime(Utility.getTime(Utility.getJSONIntProp(
                result, "totalTime")));
        item.setPubDate((Long) result.get("pubdate"));
        item.setUserpic((String) result.get("userpic"));
        item.setFavorall(Utility.getJSONIntProp(result, "favorall"));
        item.setRatingall(Utility.getJSONIntProp(result, "ratingall"));
        // Unboxing requires ratingavg to be present and parsed as a Double, which json-simple
        // produces for decimal numbers.
        double rateAvg = (Double) result.get("ratingavg");
        item.setItemSource((String) result.get("itemSource"));
        // Math.round rounds half up, so 3.5 becomes 4 and 3.49 becomes 3.
        long rate = Math.round(rateAvg);
        item.setFormatRatingavg(Long.valueOf(rate).intValue());
        item.setTag((String) result.get("tag"));
        item.setDenyDownload(Utility.getJSONIntProp(result, "denyDownload"));
        // pubDate is read as epoch milliseconds and formatted to a calendar date such as
        // 2020-01-31.
        item.setFormatPubDate(DateUtil.dateToString(new Date(item.getPubDate()),
                "yyyy-MM-dd"));
        item.setFormatTag(Utility.getLocationHref("http://tag.video-site.example/",
                item.getTag()));

        return item;

    }
}
