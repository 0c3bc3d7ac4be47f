// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import stubs.baidu.PlaceData;

/** Place search, answered from the stand-in's place data; the result reaches the listener on the main thread. */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places matching the keyword within the radius, nearest first. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null) return false;
        List<PlaceData.Place> found = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.near(option.location, option.radius)) {
            if (PlaceData.matches(place, option.keyword)) found.add(place);
        }
        answer(PlaceData.page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    /**
     * Places of the city matching the keyword. Without cityLimit, places of other cities are
     * answered when the city has none.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) return false;
        List<PlaceData.Place> inCity = new ArrayList<>(), elsewhere = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.places()) {
            if (!PlaceData.matches(place, option.keyword)) continue;
            (PlaceData.inCity(place, option.city) ? inCity : elsewhere).add(place);
        }
        List<PlaceData.Place> found = inCity.isEmpty() && !option.cityLimit ? elsewhere : inCity;
        answer(PlaceData.page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private void answer(List<PlaceData.Place> page) {
        final PoiResult result = new PoiResult();
        if (page.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.allPoi = new ArrayList<>();
            for (PlaceData.Place place : page) result.allPoi.add(toPoiInfo(place));
        }
        PlaceData.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
    }

    static PoiInfo toPoiInfo(PlaceData.Place place) {
        PoiInfo info = new PoiInfo();
        info.uid = place.uid;
        info.name = place.name;
        info.address = place.address;
        info.province = place.province;
        info.city = place.city;
        info.area = place.district;
        info.location = place.location;
        return info;
    }
}
