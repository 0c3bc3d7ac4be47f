/*
 * Receives a Baidu reverse-geocoding result, or a failure signal that carries no detail.
 */
package com.lorvelia.market.amap.location.callback;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public interface OnReverseLocationCallback {

    void onReverseLocation(ReverseGeoCodeResult geoCodeResult);

    void onReverseLocationFail();
}
