// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

import stubs.baidu.PlaceData;

/**
 * Reverse geocoding from the stand-in's data: the region (province, city, district) holding the
 * point, followed by the address of the nearest place within the radius.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        PlaceData.Region region = PlaceData.regionAt(option.location);
        if (region == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<PlaceData.Place> near = PlaceData.near(option.location, option.radius);
            String street = near.isEmpty() ? "" : near.get(0).address;
            String prefix = region.province + region.city + region.district;
            result.address = street.startsWith(prefix) ? street : prefix + street;
        }
        PlaceData.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
