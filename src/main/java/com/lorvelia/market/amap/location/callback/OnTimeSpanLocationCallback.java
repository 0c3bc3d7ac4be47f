/*
 * Receives a location result: a LocationInfo on success, or a code and message on failure.
 */
package com.lorvelia.market.amap.location.callback;

import com.lorvelia.market.amap.location.LocationInfo;

public interface OnTimeSpanLocationCallback {

    void onTimeSpanLocationSuccess(LocationInfo locationInfo);

    void onTimeSpanLocationFail(int code, String msg);
}
