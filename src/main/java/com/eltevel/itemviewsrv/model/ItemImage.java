/*
 * Holds one image row for an item, keeping its raw JSON text in picInfo and a parsed ItemImageInfo
 * beside it. Setting picInfo parses the text, while setItemImageInfo replaces the parsed object
 * without touching the text, so the two can disagree depending on call order.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.cms.util.StringUtil;
import com.eltevel.utils.json.JsonTool;

public class ItemImage {
    private static final long serialVersionUID = 6565771401191885338L;

    private int id;
    private int itemId;
    private String picInfo;
    private ItemImageInfo itemImageInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(String picInfo) {
        this.picInfo = picInfo;
        // Null or empty text skips parsing and leaves any earlier parsed object in place.
        if(StringUtil.isNotEmpty(picInfo)){
            this.itemImageInfo = JsonTool.readValue(picInfo, ItemImageInfo.class);
        }
    }

    public ItemImageInfo getItemImageInfo() {
        return itemImageInfo;
    }

    public void setItemImageInfo(ItemImageInfo itemImageInfo) {
        this.itemImageInfo = itemImageInfo;
    }

}
