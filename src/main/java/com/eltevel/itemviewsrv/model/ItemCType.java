/*
 * Maps integer codes to enum constants and back. Each constant carries one int, and a static
 * lookup table built at class load resolves ints to constants. Lookups that miss fall back to
 * NULL, which getAllEnume leaves out.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.utils.db.EnumIntType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum ItemCType implements EnumIntType<ItemCType>{


    _1黑视频(1),
    _2白视频(2),
    _3灰视频(3),
    _4其他视频(4),
    NULL(-1),
    ;

    private int itemColor;

    /**
     * Keyed by toInt() and filled in the static block below, so it holds all five constants, with
     * NULL stored under -1.
     */
    private static final Map<Integer, ItemCType> map
        = new HashMap<Integer, ItemCType>(ItemCType.values().length);

    static {
        for (ItemCType instance : ItemCType.values()) {
            map.put(instance.toInt(), instance);
        }
    }
    private ItemCType(int itemColor) {
        this.itemColor = itemColor;
    }
    
    /**
     * Returns the four coded constants in declaration order, skipping NULL.
     */
    public static List<ItemCType> getAllEnume(){
        List<ItemCType> list = new LinkedList<ItemCType>();
        for (ItemCType instance : ItemCType.values()) {
            if(!instance.isNull())
                list.add(instance);
        }
        return list;
    }
    
    /**
     * Unknown or null keys give NULL rather than a Java null. For example, 7 misses the map and
     * returns NULL, while -1 finds NULL directly.
     */
    public static ItemCType value2Obj(Integer intValue){
        ItemCType instance = map.get(intValue);
        return instance == null ? NULL : instance;
    }
    
    @Override
    public ItemCType getNull(){
        return NULL;
    }

    public int toInt() {
        return itemColor;
    }
    
    public boolean isNull(){
        return NULL == this;
    }
    public boolean isBlack(){
        return this == _1黑视频;
    }
    public boolean isWhite(){
        return this == _2白视频;
    }
    public boolean isGray(){
        return this == _3灰视频;
    }
    public boolean isOther(){
        return this == _4其他视频;
    }
}
