/*
 * Receives the PoiInfo results of a POI search, or a failure with no detail.
 */
package com.lorvelia.market.amap.location.callback;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 通过poiSearch获取地图搜索结果
 *
 */
public interface OnPoiSearchListener {

    void onPoiSearched(List<PoiInfo> poiItems);

    void onPoiSearchFail();
}
