/*
 * Shared request and result codes that pair each activity start with its matching result check.
 */
package com.lorvelia.market.amap.map.extra;

public class TSDKLocationCode {
    public static int REQUESTCODE_OBTAIN = 1001;
    public static int RESULTCODE_OBTAIN = 1002;

    public static int REQUESTCODE_SEARCH = 1003;
    public static int RESULTCODE_SEARCH = 1004;
}
