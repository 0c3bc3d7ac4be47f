// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DistrictResult extends SearchResult {
    List<List<LatLng>> polylines;

    /** The outline rings of the city or district; null when it was not found. */
    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
