/*
 * Loads three sorted tables of IPv4 address ranges once, when the class loads, and answers whether
 * a given address falls inside any range of one table. Each CIDR string is turned into a numeric
 * start and inclusive end and stored in a TreeMap keyed by start. Two tables are filled from
 * literal lists, and the third from a comma-separated classpath resource. The three is-methods
 * share one lookup: convert the address with Utility.ip2long, find the nearest range start at or
 * below it, then compare the address with that range's end.
 */
package com.eltevel.itemviewsrv.tool;

import com.eltevel.utils.lang.SpeedMark;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

public class IpSeqUtils {

    
    /**
     * Maps each range start to its inclusive end. The fields are declared as Map, but the lookups
     * cast them back to TreeMap so they can use floorKey.
     */
    private static Map<Long,Long> wuhan = new TreeMap<Long,Long>();
    private static Map<Long,Long> beijing = new TreeMap<Long,Long>();
    private static Map<Long,Long> canada = new TreeMap<Long,Long>();
    static{
        addWuhanSeq();
        addBeijingSeq();
        addCanadaSeq();
    }
    private static void addCanadaSeq() {
        // Any failure to locate, read or parse the resource is printed and swallowed. This table
        // is then left partly or wholly empty, so isCanada returns false instead of throwing.
        try{
        File f  = new File( IpSeqUtils.class.getResource("/canada.txt").getPath() );
        String ipSeq = FileUtils.readFileToString( f );
        // The resource is expected to hold CIDR entries separated only by commas, with no
        // surrounding whitespace.
        String[] ips = ipSeq.split(",");
        for(String string:ips){
            addIpSeq(canada, string);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    private static void addWuhanSeq(){
        addIpSeq(wuhan, "113.57.216.128/25");
        addIpSeq(wuhan, "115.156.0.0/15");
        addIpSeq(wuhan, "115.158.0.0/16");
        addIpSeq(wuhan, "119.97.196.0/24");
        addIpSeq(wuhan, "120.65.0.0/16");
        addIpSeq(wuhan, "120.92.0.0/16");
        addIpSeq(wuhan, "122.204.0.0/14");
        addIpSeq(wuhan, "125.219.0.0/16");
        addIpSeq(wuhan, "125.220.0.0/15");
        addIpSeq(wuhan, "183.168.96.0/19");
        addIpSeq(wuhan, "202.103.41.0/27");
        addIpSeq(wuhan, "202.114.0.0/16");
        addIpSeq(wuhan, "202.196.0.0/15");
        addIpSeq(wuhan, "210.42.0.0/15");
        addIpSeq(wuhan, "211.67.0.0/16");
        addIpSeq(wuhan, "211.69.0.0/16");
        addIpSeq(wuhan, "211.84.0.0/15");
        addIpSeq(wuhan, "218.196.0.0/14");
        addIpSeq(wuhan, "219.140.57.32/27");
        addIpSeq(wuhan, "219.140.57.96/27");
        addIpSeq(wuhan, "219.140.61.96/28");
        addIpSeq(wuhan, "219.243.243.0/24");
        addIpSeq(wuhan, "220.249.99.128/25");
        addIpSeq(wuhan, "222.20.0.0/15");
        addIpSeq(wuhan, "222.22.0.0/16");
        addIpSeq(wuhan, "49.120.0.0/14");
        addIpSeq(wuhan, "58.195.0.0/21");
        addIpSeq(wuhan, "58.207.144.0/20");
        addIpSeq(wuhan, "59.68.0.0/14");
        addIpSeq(wuhan, "61.183.207.144/28");
    }
    
    private static void addBeijingSeq(){
        String beijingSeq = "115.24.128.0/21,115.24.40.0/21,115.24.48.0/20,115.25.0.0/16,115.26.0.0/15,117.106.0.0/15,117.112.0.0/13,118.228.0.0/15,118.230.176.0/21,118.230.192.0/20,121.193.96.0/19,121.194.0.0/16,121.195.0.0/17,121.195.128.0/18,121.52.160.0/19,162.105.0.0/16,166.111.0.0/16,175.186.128.0/17,175.187.0.0/16,183.172.0.0/15,183.174.0.0/16,183.175.160.0/19,183.175.192.0/18,183.175.64.0/18,202.112.0.0/16,202.127.216.0/21,202.127.224.0/19,202.179.240.0/20,202.204.0.0/15,202.38.184.0/21,202.38.96.0/19,202.4.128.0/19,203.114.244.0/22,203.91.120.0/21,210.25.0.0/17,210.25.128.0/18,210.25.192.0/19,210.25.224.0/20,210.25.240.0/21,210.25.248.0/22,210.31.0.0/18,210.31.160.0/20,210.31.64.0/19,210.72.16.0/22,211.153.0.0/16,211.68.0.0/18,211.68.120.0/21,211.68.64.0/19,211.68.96.0/20,211.71.0.0/16,211.81.0.0/21,211.82.64.0/18,219.224.0.0/16,219.225.0.0/17,219.226.16.0/20,219.226.184.0/21,219.226.32.0/19,219.226.64.0/21,219.242.0.0/16,219.243.192.0/19,219.243.224.0/24,222.199.102.0/23,222.199.128.0/17,222.199.50.0/23,222.249.0.0/16,222.28.0.0/15,222.31.128.0/18,222.31.64.0/18,58.116.0.0/14,58.128.0.0/13,58.194.12.0/22,58.194.144.0/20,58.194.216.0/21,58.194.224.0/19,58.195.160.0/19,58.195.192.0/19,58.195.224.0/20,58.195.240.0/21,58.195.64.0/18,58.195.8.0/21,58.200.0.0/14,58.204.0.0/15,58.206.224.0/19,58.207.0.0/20,59.64.0.0/15,59.66.0.0/16";
        String[] ips = beijingSeq.split(",");
        for(String string:ips){
            addIpSeq(beijing, string);
        }
    }
    
    /**
     * Parses "address/prefix" text; an entry without a slash is skipped without notice.
     */
    private static void addIpSeq(Map<Long,Long> set,String ipSeq){
        int pos = ipSeq.indexOf("/");
        if(pos == -1 ){
            return;
        }
        String ip = ipSeq.substring(0,pos);
        String mask = ipSeq.substring(pos+1);
        
        int addValue = (int) Math.pow(2, (32 - Integer.valueOf(mask)));
        long startValue = Utility.ip2long(ip);
        long endValue = startValue + addValue - 1;
        // If a later entry has the same start, it replaces the earlier entry's end.
        set.put(startValue, endValue);
    }
    public static boolean isWuhan(String ip){
        long ipV = Utility.ip2long(ip);
        // The candidate range is the one whose start is the greatest key not above the address. A
        // null result means the address lies below every stored start.
        Long start = ((TreeMap<Long, Long>) wuhan).floorKey(ipV);
        if(start == null ){
            return false;
        }
        Long end = wuhan.get(start);
        if(end == null){
            return false;
        }else{
            // The end is inclusive, so the last address of a block still counts as inside.
            return end >= ipV;
        }
    }
    public static boolean isBeijing(String ip){
        long ipV = Utility.ip2long(ip);
        Long start = ((TreeMap<Long, Long>) beijing).floorKey(ipV);
        if(start == null ){
            return false;
        }
        Long end = beijing.get(start);
        if(end == null){
            return false;
        }else{
            return end >= ipV;
        }
    }
    public static boolean isCanada(String ip){
        long ipV = Utility.ip2long(ip);
        Long start = ((TreeMap<Long, Long>) canada).floorKey(ipV);
        if(start == null ){
            return false;
        }
        Long end = canada.get(start);
        if(end == null){
            return false;
        }else{
            return end >= ipV;
        }
    }

    /**
     * Timing harness: it runs the lookup repeat times, prints each result, then prints the
     * SpeedMark summary for that count.
     */
    public static void main(String[] argv){
        int repeat = 1;
        SpeedMark sm = new SpeedMark();
        sm.addCount(repeat);
        for( int i=0; i<repeat; i++ ){
            System.out.println( isCanada("115.24.128.3") );
        }
        System.out.println( sm.setStopAndGetInfo() );
    }
}
