/*
 * Plain holder pairing an item ID with an md5 string and two int values, lg and wt, each exposed
 * through a getter and setter with no checks or conversion.
 */
package com.eltevel.itemviewsrv.model;

import org.apache.log4j.Logger;

public class ItemLgWtInfo {

    /** 错误日志 */
    private static final Logger log = Logger.getLogger(ItemLgWtInfo.class);

    private int itemID;
    
    private String md5;
    
    private int lg;
    
    private int wt;

    public int getItemID() {
        return itemID;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getLg() {
        return lg;
    }

    public void setLg(int lg) {
        this.lg = lg;
    }

    public int getWt() {
        return wt;
    }

    public void setWt(int wt) {
        this.wt = wt;
    }
    
}
