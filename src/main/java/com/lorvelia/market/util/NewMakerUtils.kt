/*
 * Keeps map overlays for marker models, cached per level name and per model getKey(). addMarker
 * builds an overlay from an inflated title/subtitle view. updateVisibleMarkers works through the
 * list given to addAllMarkerData: models inside the current map bounds get "detail" overlays
 * through mapUtils, and models outside are removed. createMarker stores each model in its
 * overlay's extra Bundle, so getExtraInfo can read it back. makerLevelMap prevents duplicates.
 * clearAll empties both caches and the map.
 */
package com.lorvelia.market.util

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLngBounds
import com.lorvelia.market.R
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.IMarkerModel

class NewMakerUtils(private val context: Context, mapUtils: MapUtils?) {

    object CacheKey {
        const val ALL = "all"
        const val DETAIL = "detail"
    }

    /**
     * Maps level name to (model key to overlay). A present key means no new overlay is made for
     * that model at that level.
     */
    private var makerLevelMap = HashMap<String, HashMap<String, Overlay>>()

    //维护一份总的数据
    private val allMarkerData = arrayListOf<IMarkerModel>()
    /**
     * Holds only overlays added by updateVisibleMarkers. Overlays from addMarker are not tracked
     * here, so only removeMarkerLevel or clearAll remove them.
     */
    private val visibleMarkers = ArrayList<Overlay>() // 当前可见覆盖物缓存
    /**
     * Used by addMarkerDetail and createMarker; clearAll and updateVisibleMarkers use the instance
     * passed to them instead.
     */
    private val mapUtils = mapUtils

    fun removeMaker(bmodel: IMarkerModel?, cacheKey: String) {
        if (!TextUtils.isEmpty(cacheKey) && makerLevelMap.containsKey(cacheKey)) {
            val cacheMap = makerLevelMap[cacheKey]
            val cacheMarker = cacheMap?.get(bmodel?.getKey())
            // The overlay must be in visibleMarkers. If not, neither the map nor the cache entry
            // is touched.
            if (visibleMarkers.contains(cacheMarker)) {
                cacheMarker?.remove()
                cacheMap?.remove(bmodel?.getKey())
                visibleMarkers.remove(cacheMarker)
            }
        }
    }


    /**
     * map.clear() also drops overlays not listed in visibleMarkers. Clearing makerLevelMap lets
     * later adds create them again.
     */
    fun clearAll(mapUtils: MapUtils?) {
        visibleMarkers.forEach {
            it.remove()
        }
        visibleMarkers.clear()
        mapUtils?.mapView?.map?.clear()
        makerLevelMap.clear()
    }


    /**
     * Removes the level's overlays from the map and empties its inner map but keeps the level key.
     * References in visibleMarkers are left in place.
     */
    fun removeMarkerLevel(cacheKey: String) {
        if (!TextUtils.isEmpty(cacheKey) && makerLevelMap.containsKey(cacheKey)) {
            var markerMap = makerLevelMap[cacheKey]
            markerMap?.forEach {
                it.value.remove()
            }
            markerMap?.clear()
        }
    }

    /**
     * Null means no cache for that level; callers treat it as false.
     */
    private fun hasCache(bmodel: IMarkerModel?, levelKey: String): Boolean? {
        if (!TextUtils.isEmpty(levelKey) && makerLevelMap.containsKey(levelKey)) {
            var markerMap = makerLevelMap[levelKey]
            return markerMap?.containsKey(bmodel?.getKey())
        }
        return false
    }

    //当前层级的数据
    fun addMarker(bmodel: IMarkerModel?, cacheKey: String) {
        // A model already cached at this level is skipped, so repeated calls never stack overlays.
        val hasCache = hasCache(bmodel, cacheKey) ?: false
        if (hasCache) {
            return
        }
        val marker = createMarker(bmodel)
        if (marker != null) {
            addMakerMapCache(bmodel, marker, cacheKey)
        }
    }

    /**
     * Replaces the list that updateVisibleMarkers scans. Overlays already on the map are not
     * changed until the next update.
     */
    fun addAllMarkerData(list: List<BLocationModel>) {
        allMarkerData.clear()
        allMarkerData.addAll(list)
    }

    //detail 详细层级数据
    fun addMarkerDetail(bmodel: IMarkerModel?, cacheKey: String): Overlay? {
        // Null comes back both for a cached model and when mapUtils adds nothing, so callers only
        // track newly created overlays.
        var addOverlay: Overlay? = null
        val hasCache = hasCache(bmodel, cacheKey) ?: false
        if (hasCache) {
            return addOverlay
        }
        //只拿最详细层级最新的数据放入
        addOverlay = mapUtils?.addMarker(context, bmodel, false)
        if (addOverlay != null) {
            addMakerMapCache(bmodel, addOverlay, cacheKey)
        }
        return addOverlay
    }

    fun getExtraInfo(addOverlay: Overlay?): IMarkerModel? {
        addOverlay?.let {
            // Returns null if the Bundle holds no IMarkerModel under this key.
            val mg = it.extraInfo.getSerializable("IMarkerModel")
            if (mg is IMarkerModel) {
                return mg
            }
        }
        return null
    }

    private fun addMakerMapCache(
        bmodel: IMarkerModel?,
        addOverlay: Overlay,
        levelKey: String
    ) {
        // Null models or empty level names are never cached, so addMarker creates them again on
        // each call.
        if (bmodel != null
            && !TextUtils.isEmpty(levelKey)
        ) {
            if (!makerLevelMap.containsKey(levelKey)) {
                makerLevelMap[levelKey] = HashMap()
            }
            //一个层级放到一个map中
            makerLevelMap[levelKey]?.put(bmodel.getKey(), addOverlay)
        }
    }

    private fun createMarker(bmodel: IMarkerModel?): Overlay? {
        // fromView renders the view into the icon bitmap. A null model gets a blank View.
        val bitmapIcon = BitmapDescriptorFactory.fromView(createMarkerView(bmodel))
        val options = MarkerOptions()
            .position(bmodel?.latLng)
            .icon(bitmapIcon)
        // If there is no map, nothing is created or cached.
        val marker = (mapUtils?.mapView?.map?.addOverlay(options)) ?: return null
        val bundle = Bundle()
        bundle.putSerializable("IMarkerModel", bmodel)
        marker.extraInfo = bundle
        return marker
    }

    private fun createMarkerView(bmodel: IMarkerModel?): View {
        if (bmodel != null) {
            val view = LayoutInflater.from(context).inflate(R.layout.map_maker_all, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvSubTitle = view.findViewById<TextView>(R.id.tv_sub_title)
            tvTitle.text = bmodel.getTitle()
            tvSubTitle.text = bmodel.getSubTitle()
            return view
        } else {
            val view = View(context)
            return view
        }
    }


    /**
     * 更新可视区域的覆盖物（缩放级别不低于 showZoom 时添加 detail 层级）
     */
    fun updateVisibleMarkers(mapUtils: MapUtils?, showZoom: Float) {
        //当前显示区域坐标
        if (mapUtils != null) {
            // Below showZoom, nothing is added or removed, e.g. zoom 14 with showZoom 16 keeps the
            // current detail overlays. A null mapStatus does not stop the update.
            if (mapUtils.mapView?.map?.mapStatus != null && mapUtils.mapView?.map?.mapStatus!!.zoom < showZoom) {
                return
            }
        }
        // If mapUtils is null, bounds are built from no points.
        val bounds =
            mapUtils?.mapView?.map?.mapStatus?.bound ?: LatLngBounds.Builder().build()
        //地图显示的view
        allMarkerData.forEach {
            // Inside the bounds, the model is added once (the cache dedupes). Outside, it is
            // removed along with its cache entry, so coming back into view creates it again.
            if (bounds.contains(it.latLng)) {
                //界面显示的view
                val addMarker = addMarkerDetail(it, CacheKey.DETAIL)
                if (addMarker != null) {
                    visibleMarkers.add(addMarker)
                }
            } else {
                removeMaker(it, CacheKey.DETAIL)
            }
        }
    }

}
