/*
 * Holds one item segment's metadata as a plain bean and derives a time-stamped key from it.
 * Setters store values, with player type codes remapped on the way in. getTdKey reads itemID, xid,
 * baseUrl, time and size when it is called, so those should be set first. It also reads the clock,
 * so calls made in different seconds give different keys.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.tva.common.SystemUtils;

import org.apache.log4j.Logger;

public class ItemSeg {
    private static final Logger log = Logger.getLogger(ItemSeg.class);
    /**
     * Zero strings used as left padding: a hex value of length n gets the first 16-n (or 8-n)
     * characters prepended, so each field has a fixed width.
     */
    private static final String TD_KEY_16_MASK = "0000000000000000";
    private static final String TD_KEY_8_MASK = "00000000";
    private static final String TD_KEY_TOKEN = "TD_KEY_TOKEN_PLACEHOLDER";
    private static final String TD_KEY_SPLIT_CHAR = "_";
    private static final String TD_KEY_ANUM = "00";

    private int itemID;
    private String md5;
    private int playerType;
    private int segid;
    private long size;
    private int time;
    private long fid;
    private String xid;
    private String baseUrl;
    private String tdkey;

    public int getItemID() {
        return itemID;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public int getPlayerType() {
        return playerType;
    }

    /**
     * Codes not listed below are stored unchanged, so getPlayerType never returns 12 to 15 or 19.
     */
    public void setPlayerType(int playerType) {
        //特殊处理12-->2 13->3  14->4 15->5 ,19-->99
        if (playerType == 12) {
            this.playerType = 2;
        } else if (playerType == 13) {
            this.playerType = 3;
        } else if (playerType == 14) {
            this.playerType = 4;
        } else if (playerType == 15) {
            this.playerType = 5;
        } else if (playerType == 19) {
            this.playerType = 99;
        } else {
            this.playerType = playerType;
        }
    }

    public int getSegid() {
        return segid;
    }

    public void setSegid(int segid) {
        this.segid = segid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTdkey(String tdkey) {
        this.tdkey = tdkey;
    }

    public String getTdKey() {
        StringBuilder md5Token = new StringBuilder();
        // Seconds since the epoch in hex, padded to 8 characters; for example 1000 seconds gives
        // 3e8, padded to 000003e8.
        String time_str = Long.toHexString(System.currentTimeMillis() / 1000);
        time_str = time_str.length() == 8 ? time_str : TD_KEY_8_MASK.substring(0, 8 - time_str.length()) + time_str;
        md5Token.append(time_str).append(TD_KEY_SPLIT_CHAR);
        // For example itemID 255 gives ff, padded to 00000000000000ff.
        String id_str = Integer.toHexString(itemID);
        id_str = id_str.length() == 16 ? id_str : TD_KEY_16_MASK.substring(0, 16 - id_str.length()) + id_str;
        md5Token.append(id_str).append(TD_KEY_SPLIT_CHAR);
        // xid and baseUrl are appended as they are, and a null value appends the text null.
        md5Token.append(xid).append(TD_KEY_SPLIT_CHAR);
        md5Token.append(baseUrl).append(TD_KEY_SPLIT_CHAR);
        String second_str = Integer.toHexString(getTime());
        second_str = second_str.length() == 8 ? second_str : TD_KEY_8_MASK.substring(0, 8 - second_str.length()) + second_str;
        md5Token.append(second_str).append(TD_KEY_SPLIT_CHAR);
        String file_size = Long.toHexString(size);
        file_size = file_size.length() == 16 ? file_size : TD_KEY_16_MASK.substring(0, 16 - file_size.length()) + file_size;
        md5Token.append(file_size).append(TD_KEY_SPLIT_CHAR);
        // Every part, this constant included, is followed by the separator, so the hashed text
        // ends in an underscore.
        md5Token.append(TD_KEY_TOKEN).append(TD_KEY_SPLIT_CHAR);
        String md5_str = SystemUtils.md5(md5Token.toString());
        // The key is 00, then the same padded time string as in the hashed text, then the digest
        // with its first 8 characters dropped, so the timestamp appears in clear at positions 2 to
        // 9.
        StringBuilder tdKey = new StringBuilder();
        tdKey.append(TD_KEY_ANUM);
        tdKey.append(time_str);
        tdKey.append(md5_str.substring(8, md5_str.length()));
        return tdKey.toString();
    }
}
