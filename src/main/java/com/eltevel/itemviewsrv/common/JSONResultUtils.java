/*
 * Builds the service's JSON response strings. Each result method wraps a payload in a new object
 * with a system status from Constants (1 for success, 0 for error, -1 for exception) and puts the
 * payload under result, error or exception, then serializes it. The two getResultJSONArray methods
 * turn a map or a list into a JSONArray that callers can pass to getResult.
 */
package com.eltevel.itemviewsrv.common;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.spi.ThrowableInformation;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 用JSON返回结果工具类
 */
public class JSONResultUtils {
    /**
     * 通过异常信息，返回结果中含有异常信息
     * @param e 异常
     * @return 返回异常结果
     */
    @SuppressWarnings("unchecked")
    public static String getExceptionResult(Exception e) {
        JSONObject result = new JSONObject();

        result.put(Constants.SYSTEM, Constants.EXCEPTION);

        // log4j renders the stack trace as one string per line; each line is trimmed and joined
        // with a space, so a message line plus a tab-indented "at" line become one flat string
        // with a trailing space.
        ThrowableInformation information = new ThrowableInformation(e);
        String[] exceptionInfos = information.getThrowableStrRep();

        StringBuilder exception = new StringBuilder();
        for (String info : exceptionInfos) {
            exception.append(StringUtils.trim(info)).append(" ");
        }
        result.put("exception", exception.toString());

        return result.toString();
    }

    /**
     * 通过异常字符串，返回结果中含有该异常字符串
     * @param e 异常字符串
     * @return 返回异常字符串结果
     */
    @SuppressWarnings("unchecked")
    public static String getExceptionResult(String e) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.EXCEPTION);
        result.put("exception", e);
        return result.toString();
    }

    /**
     * The error object is nested as is under error, beside system 0.
     */
    @SuppressWarnings("unchecked")
    public static String getErrorResult(JSONObject error) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.ERROR);
        result.put("error", error);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static String getResult(JSONObject jsonObject) {
        // json-simple's JSONObject is a HashMap, so the key order in the output string is not
        // fixed.
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.RIGHT);
        result.put(Constants.RESULT, jsonObject);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static String getResult(JSONArray jsonArray) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.RIGHT);
        result.put(Constants.RESULT, jsonArray);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static String getResult(String data) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.RIGHT);
        result.put(Constants.RESULT, data);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static String getResult(boolean data) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.RIGHT);
        result.put(Constants.RESULT, data);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static String getResult(int data) {
        JSONObject result = new JSONObject();
        result.put(Constants.SYSTEM, Constants.RIGHT);
        result.put(Constants.RESULT, data);
        return result.toString();
    }
    
    @SuppressWarnings("unchecked")
    public static <K, V> JSONArray getResultJSONArray(Map<K, V> dataMap) {
        JSONArray result = new JSONArray();
        // A null or empty map returns an empty array, never null.
        if(dataMap==null||dataMap.size()==0){
            return result;
        }
        for (Map.Entry<K, V> entry : dataMap.entrySet()) {
            if(entry==null){
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            // Each entry becomes its own one-key object, e.g. {a=1, b=2} becomes [{"a":1},{"b":2}]
            // in the map's iteration order.
            jsonObject.put(entry.getKey(), entry.getValue());
            result.add(jsonObject);
        }
        return result;
    }
    
    public static <T> JSONArray getResultJSONArray(List<T> dataList) {
        JSONArray result = new JSONArray();
        if(dataList==null||dataList.size()==0){
            return result;
        }
        for (T data : dataList) {
            // Null elements are dropped and the others are added unchanged, so the array may be
            // shorter than the list.
            if(data==null){
                continue;
            }
            result.add(data);
        }
        return result;
    }
}
