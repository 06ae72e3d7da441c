/*
 * Rate-limits callers by IP. ipCheck counts each IP's calls in a map that a background daemon
 * thread empties every minute, and blacklists an IP once its count passes the limit; whitelisted
 * IPs always pass. All three maps are static concurrent maps, shared by every caller and by the
 * monitor thread. The static block starts the monitor when the class loads. A blacklisted IP stays
 * blocked until removeBlackIp or the monitor's periodic clear.
 */
package com.eltevel.itemviewsrv.tool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class IpActChecker {
    private static Logger logger = Logger.getLogger(IpActChecker.class);

    private static ConcurrentHashMap<String, Integer> ipAccessMap = new ConcurrentHashMap<String, Integer>(15000);

    private static ConcurrentHashMap<String, Integer> blackIpMap = new ConcurrentHashMap<String, Integer>(5000);
    private static ConcurrentHashMap<String, Integer> whiteIpMap = new ConcurrentHashMap<String, Integer>(100);
    private static Thread monitor = null;
    static{
        initIpCheckThread();
        initWhiteIp();
    }
    private static void initIpCheckThread() {
        monitor = new Thread() {
            public void run() {
                logger.info("ipAccess monitor started!");
                int loopIdx = 0;

                // access counts reset every minute, the black list every 4320 minutes
                while (true) {
                    try {
                        Thread.sleep(60000);

                        logger.info("blackIp count:" + blackIpMap.size() + ", AccessIp count:" + ipAccessMap.size());
                        ipAccessMap.clear();
                        loopIdx++;
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                    // loopIdx counts completed sleeps, so this runs on the 4320th, 8640th and
                    // later multiples, logging the dropped IPs before clearing them.
                    if(loopIdx%4320 == 0){
                    try {
                        logger.info("clear blackIp:");

                        StringBuilder sb = new StringBuilder();
                        for (String ip : blackIpMap.keySet()) {
                            sb.append(ip + ",");
                        }
                        logger.info(sb.toString());
                        blackIpMap.clear();
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                    }
                }
            }
        };
        // As a daemon, this endless loop does not keep the JVM alive.
        monitor.setDaemon(true);
        monitor.start();
    }
    
    public static void removeBlackIp(String ip){
        blackIpMap.remove(ip);
    }
    public static void addWhiteIp(String ip){
        whiteIpMap.put(ip, 1);
    }
    public static void removeWhiteIp(String ip){
        whiteIpMap.remove(ip);
    }
    /**
     * Builds an HTML fragment with one blacklisted IP per line, each followed by a break tag.
     */
    public static String showBlackIps(){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : blackIpMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append("<br/>");
        }
        return sb.toString();
    }
    public static void initWhiteIp(){
        whiteIpMap.put("203.0.113.1",1);
        whiteIpMap.put("203.0.113.2",1);       
        whiteIpMap.put("203.0.113.3",1);       
    }
    public static boolean ipCheck(String aip) {
        return ipCheck(aip, 60);
    }
    /**
     * A null IP is refused. The whitelist is checked before the blacklist, so a whitelisted IP is
     * never blocked. With the default limit 60, the first call stores 1 and each later call sees
     * the old count and increments it. Calls 1 to 61 therefore pass, and call 62 sees 61 > 60,
     * blacklists the IP and fails.
     */
    public static boolean ipCheck(String aip,int countPerSeconds) {
        if (aip != null) {
            if(whiteIpMap.containsKey(aip)){
                return true;
            }
            if (blackIpMap.containsKey(aip)) {
                return false;
            }

            Integer accessTimes = ipAccessMap.putIfAbsent(aip, 1);
            if (accessTimes == null) {
                return true;
            }

            if (accessTimes > countPerSeconds) {
                blackIpMap.put(aip, 1);
                return false;
            }

            ipAccessMap.merge(aip, 1, Integer::sum);

            return true;
        }

        return false;
    }

}
