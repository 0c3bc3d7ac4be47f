/*
 * Receives a location result: a LocationInfo on success, or a code and message on failure.
 */
package com.lorvelia.market.amap.location.callback;

import com.lorvelia.market.amap.location.LocationInfo;

public interface OnLocationCallback {

    void onLocationSuccess(LocationInfo locationInfo);

    void onLocationFail(int code, String msg);
}
