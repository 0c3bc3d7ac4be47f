/*
 * Shows town-level counts for the current city on a Baidu map and switches to detail markers when
 * the user zooms in past a configured level. On view creation it reads the location, fills the
 * filter header and cover, moves the camera to city zoom, registers a map-status listener and a
 * marker callback, then requests town counts and the zoom threshold. The listener picks between
 * detail requests above configShowDetailZoom and a town-count re-query below it, using
 * lastCityName and lastTbtStandardId, which refreshTownCount keeps current. Town counts are turned
 * into district centres through searchDistrict and placed as markers at level "all"; filter
 * changes arrive through requestData.
 */
package com.lorvelia.market.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.DistanceUtil
import com.lorvelia.market.adapter.OnMapFragmentEventCallback
import com.lorvelia.market.model.AddMakerModel
import com.lorvelia.market.model.BaseFilterModel
import com.lorvelia.market.model.CityTree
import com.lorvelia.market.model.FeedbackNewModel
import com.lorvelia.market.model.TownCountModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.util.CityTreeUtils
import com.lorvelia.market.util.FilterCoverUtils
import com.lorvelia.market.util.FilterHeadUtils
import com.lorvelia.market.util.MapUtils
import com.lorvelia.market.util.OnMapUtilsCallback
import com.lorvelia.supreme.sdk.net.Error

class AllMapFragment(filterCoverView: ViewGroup, bottomCallback: OnMapFragmentEventCallback) :
    BaseMapFragment(filterCoverView, bottomCallback) {
    /**
     * City id used by zoom-out re-queries; set at start and replaced on each refreshTownCount.
     */
    private var lastTbtStandardId: Int = 0
    /**
     * Zero means no map-status change has finished yet, so the first one only records its zoom.
     */
    private var lastZoom = 0f
    private val cityZoom = 12f
    private val detailZoom = 18f
    /**
     * Markers reported by MapUtils, keyed by their keys; a later marker with the same key replaces
     * the earlier one.
     */
    private val lastMarker = hashMapOf<String, AddMakerModel>()
    private var lastZoomStatus: Int = 1
    private var lastCityName: String = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val location = getLocationInfo()

        // Without a location the city is empty and the coordinates become 0.0, so the camera moves
        // to latitude 0, longitude 0 at city zoom.
        searchCity = location?.city ?: ""
        val cityTree = CityTreeUtils.getCityTreeByCityName(location?.city)
        latitude = location?.latitude ?: 0.0
        longitude = location?.longitude ?: 0.0

        lastCityName = cityTree?.name ?: ""
        lastTbtStandardId = cityTree?.tbtStandardId ?: 0

        mapUtils?.move(location?.latitude ?: 0.0, location?.longitude ?: 0.0, cityZoom)

        filterCoverUtils?.setCityTreeData(CityTreeUtils.getCityTreeList(context) ?: listOf(), cityTree)
        filterHeadUtils?.setData(FilterHeadUtils.createDataAll())
        filterCoverUtils?.setListData(FilterCoverUtils.createData())
        filterHeadUtils?.setHeadTitle(0, FilterCoverUtils.defHeaderTitle1)
        // The second header title is set only when both the parent name and the city name are
        // non-empty.
        if (!TextUtils.isEmpty(cityTree?.parentName) && !TextUtils.isEmpty(cityTree?.name)) {
            filterHeadUtils?.setHeadTitle(1, "${cityTree?.parentName}/${cityTree?.name}/不限")
        }

        mapUtils?.mapView?.map?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {

            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                Log.e("MapUtils", "onMapStatusChangeFinish44: zoom >> ${mapStatus.zoom} configShowDetailZoom>> $configShowDetailZoom")
                // The first finish after the initial move only records the zoom and skips any
                // request.
                if (lastZoom == 0f) {
                    lastZoom = mapStatus.zoom
                    return
                }
                // With the fallback threshold of 14, a zoom of 15 takes the detail branch and a
                // zoom of 13 takes the town-count branch.
                if (mapStatus.zoom > configShowDetailZoom) {
                    Log.e("MapUtils", "onMapStatusChangeFinish44: 详情 >> ${mapStatus.zoom}")
                    mapUtils?.clearCityPolygon()
                    // A new detail request is made only when there is no previous centre or the
                    // map moved beyond lastDistance; otherwise the markers already loaded are just
                    // re-filtered for the visible area.
                    if (checkDistance()) {
                        getDetail(
                            mapStatus.target.latitude,
                            mapStatus.target.longitude, lastDistance, isMove = false
                        )
                    } else {
                        newMarkerUtils.updateVisibleMarkers(mapUtils, configShowDetailZoom)
                    }
                } else {
                    Log.e("MapUtils", "onMapStatusChangeFinish44: 区域 >> ${mapStatus.zoom}")
                    // Once town markers are shown, zooming out does not re-query until isTown is
                    // reset elsewhere.
                    if (!isTown) {
                        queryTownCount(lastCityName, lastTbtStandardId, null)
                    }
                }
                lastZoom = mapStatus.zoom
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus) {}

            override fun onMapStatusChangeStart(mapStatus: MapStatus, reason: Int) {}

            override fun onMapStatusChange(mapStatus: MapStatus) {}
        })

        mapUtils?.setCallback(object :
            OnMapUtilsCallback {
            override fun onAddMaker(makerModel: AddMakerModel?) {
                makerModel?.apply {
                    lastMarker[keys] = this
                }
            }
        })

        // The first query uses the city tree directly, falling back to an empty name and id 0 when
        // no tree matches the location city.
        queryTownCount(cityTree?.name ?: "", cityTree?.tbtStandardId ?: 0, null)
        // The threshold arrives asynchronously, so status changes before it returns compare
        // against the value held in the base class.
        getConfig()
        onBottomViewVisible(false)
    }

    /**
     * Shows loading until onEnd; a non-empty result clears the map, resets the detail centre and
     * enters town mode, then each town is geocoded and gets a marker only once its centre is
     * found.
     */
    private fun queryTownCount(cityName: String, cityId: Int, callback: TReqCallback<TownCountModel>?) {
        showLoadingView()
        TRemoteRepository.queryTownCount(cityId, object : TReqCallback<TownCountModel>() {

            override fun onEnd() {
                super.onEnd()
                hideLoadingView()
            }

            override fun onSuccess(result: TownCountModel?) {
                // An empty or null list leaves the current map, markers and isTown untouched.
                if (result?.list?.isNotEmpty() == true) {
                    deleteCenterPoint()
                    mapUtils?.mapView?.map?.clear()
                    isTown = true
                }
                result?.list?.let {
                    it.forEach { bean ->
                        bean.cityName = cityName
                        mapUtils?.searchDistrict(
                            cityName,
                            bean.townName,
                            object : MapUtils.OnSearchResultListener {
                                override fun onSearchResultLatLng(
                                    polyline: List<LatLng>?,
                                    builder: PolygonOptions?
                                ) {
                                }

                                override fun onSearchResultCenterLatLng(
                                    cityName: String?,
                                    location: String?, bound: LatLngBounds?, centerLatLng: LatLng?
                                ) {
                                    bean.cityName = cityName
                                    bean.districtName = location
                                    bean.latLng = centerLatLng
                                    // Each resolved town adds one marker at level "all", the level
                                    // refreshTownCount removes when clearing.
                                    newMarkerUtils.addMarker(bean, "all")
                                }
                            })
                    }
                }
                onBottomViewVisible(false)
                // The callback runs once the searches have been started, with a null result
                // replaced by an empty model.
                callback?.onSuccess(result ?: TownCountModel())
            }
        })
    }

    /**
     * Records the city for later zoom-out re-queries, optionally wipes the map and "all" markers,
     * hides the bottom view and re-queries.
     */
    private fun refreshTownCount(
        cityName: String,
        cityId: Int,
        clear: Boolean,
        callback: TReqCallback<TownCountModel>?
    ) {
        lastCityName = cityName
        lastTbtStandardId = cityId
        if (clear) {
            mapUtils?.mapView?.map?.clear()
            newMarkerUtils.removeMarkerLevel("all")
        }
        bottomCallback.onBottomViewVisible(false)
        queryTownCount(cityName, cityId, callback)
    }

    override fun requestData(type: Int, list: MutableList<BaseFilterModel>?, title: String?) {
        when (type) {
            // List filters keep only the selected ids; in town mode they are only stored and no
            // detail request is made.
            FilterCoverUtils.TYPE_LIST -> {
                lastTypeList.clear()
                list?.forEach {
                    if (it.isFilterSelected) {
                        lastTypeList.add(it.filterId)
                    }
                }
                if (!isTown) {
                    mapUtils?.clearCityPolygon()

                    // Detail is requested around the stored coordinates with the default distance,
                    // not the current map centre.
                    getDetail(latitude ?: 0.0, longitude ?: 0.0, defDistance, false)
                }
            }
            FilterCoverUtils.TYPE_CITY -> {
                // Expects the city path at indexes 1 and 2 (city, then district), so lists of two
                // or fewer entries are ignored.
                if (list != null && list.size > 2) {
                    val city = list[1] as CityTree
                    searchCity = city.name
                    val district = list[2] as CityTree
                    mapUtils?.setZoom(districtZoom)
                    refreshTownCount(
                        city.name, city.tbtStandardId, true,
                        object : TReqCallback<TownCountModel>() {
                            override fun onSuccess(result: TownCountModel?) {
                                // The district polygon is drawn only after the town counts for the
                                // new city succeed.
                                lastDistrictName = district.name
                                mapUtils?.setCityPolygon(city.name, district.name, districtZoom)
                            }
                        })
                }
            }
        }
    }

    private fun getConfig() {
        TRemoteRepository.getFeedbackList(object : TReqListCallback<FeedbackNewModel>() {
            override fun onSuccess(result: FeedbackNewModel?, total: Int) {
                // A null result falls back to a threshold of 14.
                configShowDetailZoom = result?.zoomStart?.toFloat() ?: 14f
            }

            override fun onError(error: Error?) {
                super.onError(error)
            }
        })
    }

    /**
     * Clearing the centre makes the next checkDistance return true, forcing a fresh detail
     * request.
     */
    fun deleteCenterPoint() {
        lastCenter = null
        lastDistance = defDistance
    }

    fun checkDistance(): Boolean {
        if (lastCenter != null) {
            val center = mapUtils?.mapView?.map?.mapStatus?.target
            val distance = DistanceUtil.getDistance(lastCenter, center)
            // With lastDistance 3000 m, a move of 3500 m returns true and a move of 2000 m returns
            // false.
            return if (distance > lastDistance) {
                Log.e("MapUtils", "onMapStatusChangeFinish44: 详情 distance 超出范围了请求详情数据>> $distance")
                return true
            } else false
        }
        return true
    }
}
