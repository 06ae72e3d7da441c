/*
 * Holds shared constants: integer codes under the Chinese field names, durations in milliseconds,
 * two list sizes, and a ConfLoad for constants.properties.
 */
package com.eltevel.tva.common;

import com.eltevel.utils.conf.ConfLoad;

public class AppConstant {

    public static final int 综艺 = 31;
    public static final int 电影 = 22;
    public static final int 电视剧 = 30;
    public static final int 动漫 = 9;
    public static final int 动漫TV = 1;

    /**
     * Each value is minutes times 60 times 1000, so five minutes is 300000 ms.
     */
    public static final long MILLIS_FIVE_MINUTES = 5 * 60 * 1000;
    public static final long MILLIS_TEN_MINUTES = 10 * 60 * 1000;
    public static final long MILLIS_HALF_HOUR = 30 * 60 * 1000;
    public static final long MILLIS_ONE_HOUR = 60 * 60 * 1000;
    public static final long MILLIS_TWO_HOURS = 120 * 60 * 1000;
    public static final long MILLIS_SIX_HOURS = 360 * 60 * 1000;

    public static final int 推荐条数 = 4;
    public static final int 最近热播推荐条数 = 4;

    /**
     * Loaded once, when the class is first initialized.
     */
    public static final ConfLoad CONFLOAD = ConfLoad.getInstance("constants.properties");
}
