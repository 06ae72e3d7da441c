/*
 * Writes servlet response bodies as text or JSON, optionally wrapped as JSONP, sets caching
 * headers, and screens callers by client IP address. writeResponseWithJson serialises its object
 * and passes it to writeResponse, whose last overload sets encoding, headers and cache policy
 * before writing. isInvalid uses isNotFromInside to reject outside callers with a fixed message.
 */
package com.eltevel.tva.tool;

import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.web.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class WebTool {

    private static final Logger log = Logger.getLogger(WebTool.class);

    // 得到整数
    protected static int getInt(String value, int defaultValue) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
    
    /**
     * cacheTime is in milliseconds: for 60000, Expires is 60 seconds after Last-Modified and
     * Cache-Control is max-age=60.
     */
    public static void setCacheHeader(long cacheTime, HttpServletResponse res){
        if (cacheTime <= 0) {
            setNoCacheHeader(res);
            return;
        }
        long now = System.currentTimeMillis();
        res.setDateHeader("Expires", now + cacheTime);
        res.setDateHeader("Last-Modified", now);
        res.setHeader("Cache-Control", "max-age="+cacheTime/1000);
    }
    
    public static void setNoCacheHeader(HttpServletResponse res) {
        res.setHeader("Pragma", "No-Cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", 0);
    }
    
    
    public static void writeResponseWithJson(HttpServletRequest req,HttpServletResponse res,Object content){
        writeResponse(req, res, JsonTool.writeValueAsString(content));
    }
    
    public static void writeResponse(HttpServletRequest req,HttpServletResponse res,String content) {
        // Passes a cacheTime of 0, so these responses always get no-cache headers.
        writeResponse(req,res,content,0);
    }
    
    /**
     * Headers and encoding are set before getWriter so that they take effect. An IOException is
     * logged, and the writer is still closed.
     */
    public static void writeResponse(HttpServletRequest req,HttpServletResponse res,String content,long cacheTime) {
        PrintWriter writer = null;
        String jsoncallback = req.getParameter("jsoncallback");
        try {
            res.setHeader("P3P", "CP=CAO PSA OUR");
            res.setCharacterEncoding("UTF-8");
            // only plain identifiers are accepted as JSONP callback names
            if (StringUtils.isNotBlank(jsoncallback) && jsoncallback.matches("[\\w.$]+")) {
                // With jsoncallback=cb and content {"a":1}, the body becomes cb({"a":1}).
                content = jsoncallback + "(" + content + ")";
            }
            res.setContentType("text/plain");
            setCacheHeader(cacheTime,res);
            writer = res.getWriter();
            writer.write(content);
        } catch (IOException e) {
            log.error("writeResponse error:", e);
            return;
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }
    
    /**
     * Returns true after writing "not from inside" when the caller is outside, so the caller
     * should then stop handling the request.
     */
    public static boolean isInvalid(HttpServletRequest req,HttpServletResponse res){
        if(!isNotFromInside(req)){
           return false;
        }
        setNoCacheHeader(res);
        writeResponse(req, res, "not from inside");
        return true;
    }
    
    public static boolean isNotFromInside(HttpServletRequest req){
        String ip = RequestUtil.getIP(req); 
        // Compares string prefixes of the address from RequestUtil.getIP. The 10., 192.168. and
        // 127. prefixes and the listed addresses count as inside.
        if (!ip.startsWith("10.") && !ip.startsWith("192.168.") && !ip.startsWith("127.")  && !ip.startsWith("203.0.113.120") && !ip.startsWith("203.0.113.121") 
            && !ip.startsWith("203.0.113.122") && !ip.startsWith("203.0.113.123") && !ip.startsWith("203.0.113.235")) {
           return true;
        }
        return false;
    }
}
