/*
 * Holds the cache key prefixes, expiry values and config lookup shared by the service. The key
 * helpers append an item id to a prefix. Expiry values are Date objects whose millisecond count
 * equals a duration, and a 48-entry table spreads expiries over hourly steps above seven days.
 */
package com.eltevel.itemviewsrv.common;

import java.util.Date;
import java.util.Random;
import java.util.ResourceBundle;

public class AppConstant {
	/**
	 * Loaded once when the class initializes, from the bundle named constants; if that bundle
	 * cannot be found, getBundle throws and the class fails to load.
	 */
	public static final ResourceBundle CONSTANTS = ResourceBundle
            .getBundle("constants");

	public static final String MEMCACHED_KEY_ITEM = "iid_";
	//需要做缓存更新的爬虫视频key
	public static final String MEMCACHED_KEY_ITEM_JSON = "iid_json_";
	//单个爬虫视频、连载的key
	public static final String MEMCACHED_KEY_ITEMSEG = "iid_seg_";
    //	爬虫视频连载数据前几集或者后几集
    public static final String MEMCACHED_KEY_ITEMSEG_DEL = "iid_seg_del_";
    //爬虫视频截图
    public static final String MEMCACHED_KEY_ITEMIMAGE = "iid_image_";
	public static final String MEMCACHED_KEY_ITEM_MORE = "m_iid_"; 
	public static final String MEMCACHED_KEY_RELATED = "relate_i_p_";
	public static final String MEMCACHED_KEY_ITEM_PLAYNUM = "item_p_"; //播放次数
	public static final String MEMCACHED_KEY_ITEM_FAVORNUM = "item_v_"; //收藏次数
	public static final String MEMCACHED_KEY_DIG = "dig_";
	public static final String MEMCACHED_KEY_DIGCOUNT = "dig_count_";
	public static final String MEMCACHED_KEY_BURYCOUNT = "bury_count_";
	public static final String MEMCACHED_KEY_FAVOR = "favor_";

	/**
	 * 主页视频数
	 */
	public static final String MEMCACHED_KEY_HOMEPAGE = "space_stats_";

	/**
	 * 视频评论次数
	 */
	public static final String MEMCACHED_KEY_TOTALCOMMENT = "item_stat_c_";
	public static final String MEMCACHED_KEY_ITEMTM = "item_tm_";//实体时间点信息
    public static final String MEMCACHED_KEY_BURY = "bury_";//踩
	public static final String MEMCACHED_KEY_ITEMCOUNT = "ic_";
	/**
	 * A millisecond count, not a calendar date: 7*24*60*60*1000 = 604800000, which still fits in
	 * int arithmetic.
	 */
	public static final Date MEMCACHED_KEY_EXPIEREDATE = new Date(7 * 24
			* 60 * 60 * 1000);//缓存的过期时间
	public static final Date MEMCACHED_RELATE_EXPIEREDATE = new Date(
			3 * 24 * 60 * 60 * 1000);

	public static final Date MEMCACHED_SHORT_EXPIEREDATE = new Date(5*60*1000);

	public static final String HTTP_JSON_CALL_BACK="jsoncallback";

	//用来表示定义48小时随机过期日期
	public static Date[] EXPIEREDATE_ARRAY = new Date[48];
	static {
		for (int i = 0; i < EXPIEREDATE_ARRAY.length; i++) {
			// The L suffix makes the hour offset long; entry i is seven days plus i hours, so
			// index 47 gives 604800000 + 169200000 = 774000000.
			EXPIEREDATE_ARRAY[i] = new Date(MEMCACHED_KEY_EXPIEREDATE.getTime()
                            + i * 60 * 60 * 1000L);
		}
	}
	
	/***
	 * 返回一个随机的过期日期
	 * 
	 * @return
	 */
	public static final Date getRandomExpireDate() {
		// 随机数取值区间为[0,48)
		int rnd = new Random().nextInt(48);
		// nextInt(48) yields 0 to 47, so the index always stays inside the array.
		return EXPIEREDATE_ARRAY[rnd];
	}
	
	public static final String getPlayNumKey(Object itemId) {
		// Plain string concatenation, e.g. item 123 gives item_p_123; a null id gives item_p_null.
		return AppConstant.MEMCACHED_KEY_ITEM_PLAYNUM + itemId;
	}
	
	public static final String getFavorNumKey(Object itemId) {
		return AppConstant.MEMCACHED_KEY_ITEM_FAVORNUM + itemId;
	}

	/**
	 * Times a million random picks and prints error if any pick falls below the seven-day base.
	 */
	public static void main(String[] argv) {
		long time = System.currentTimeMillis();
		for (int i = 0; i < 1000000; i++) {
			Date dt = getRandomExpireDate();
			if (dt.getTime() < AppConstant.MEMCACHED_KEY_EXPIEREDATE.getTime()) {
				System.out.println("error");
			}
		}
		System.out.println(System.currentTimeMillis() - time);
	}
	
	public static String getConstants(String key){
		// Throws MissingResourceException when the key is absent from the bundle.
		return CONSTANTS.getString(key);
	}
}
