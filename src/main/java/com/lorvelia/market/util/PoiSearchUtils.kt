/*
 * Wraps a POI search client. init creates the client and registers a listener that forwards each
 * city result's POI list, which may be null, to the callback. searchInCity starts a paged keyword
 * search, and results arrive later through that listener. Before init, searchInCity does nothing.
 * Detail and indoor results are ignored.
 */
package com.lorvelia.market.util

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.lorvelia.market.amap.location.callback.OnPoiSearchListener

class PoiSearchUtils {

    var poiSearch: PoiSearch? = null
    var onPoiSearchListener : OnPoiSearchListener?= null

    fun init(callback : OnPoiSearchListener){
        poiSearch = PoiSearch.newInstance().apply {
            setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiResult(result: PoiResult?) {
                    onPoiSearchListener?.onPoiSearched(result?.allPoi)
                }

                override fun onGetPoiDetailResult(result: PoiDetailResult?) {
                }

                override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
                }

                override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
                }

            })
        }
        // The listener reads this field when each result arrives, so it uses this callback or
        // whatever replaces it later.
        onPoiSearchListener = callback
    }

    /**
     * pageNum goes to the search option as given; the same client and listener serve every page.
     */
    fun searchInCity(pageNum : Int , keyword: String ,searchCity : String) {
        val option = PoiCitySearchOption()
        poiSearch?.searchInCity(
            option
                .city(searchCity)
                .keyword(keyword)
                .pageNum(pageNum)
        )
    }

}
