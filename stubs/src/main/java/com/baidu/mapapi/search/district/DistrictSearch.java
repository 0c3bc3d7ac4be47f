// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.search.core.SearchResult;

import stubs.baidu.PlaceData;

/** Outline of a city, or of one of its districts, from the stand-in's region data. */
public class DistrictSearch {
    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        if (option == null || option.cityName == null) return false;
        final DistrictResult result = new DistrictResult();
        PlaceData.Region region = PlaceData.regionOf(option.cityName, option.districtName);
        if (region == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.polylines = region.polylines;
        }
        PlaceData.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDistrictResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
