/*
 * Hosts a map screen that loads nearby business locations from TRemoteRepository, draws one marker
 * per distinct position, and lists every result in a bottom sheet. A load starts from
 * getLocationInfo (via getNearByBusiness) or from a district marker click (via getDetail); both
 * group results by latLngStr into markerClusterMap and pass the full list to
 * onBottomListDataHandler, which stores it in allBLocationModel. Clicking a location marker swaps
 * the sheet to that position's group, and clicking it again restores the full list. The filter
 * head forwards filter choices to requestData, which subclasses override. The map, marker helpers
 * and views exist only after onViewCreated.
 */
package com.lorvelia.market.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.mirovo.tmui.widget.textview.TMUIPingFangMediumTextView
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.MarkerInfoAdapter2
import com.lorvelia.market.adapter.OnMapFragmentEventCallback
import com.lorvelia.market.amap.location.LocationInfo
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.BaseFilterModel
import com.lorvelia.market.model.IMarkerModel
import com.lorvelia.market.model.LabelFilterModel
import com.lorvelia.market.model.TownCountModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.util.FilterCoverUtils
import com.lorvelia.market.util.FilterHeadUtils
import com.lorvelia.market.util.MapUtils
import com.lorvelia.market.util.NewMakerUtils
import com.lorvelia.market.view.MarkerView
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 * filterCoverView is handed to FilterCoverUtils in onViewCreated, so it must already be attached
 * when the view is created.
 */
open class BaseMapFragment(private val filterCoverView: ViewGroup,val bottomCallback: OnMapFragmentEventCallback) : Fragment() {
    @JvmField var filterCoverUtils: FilterCoverUtils? = null
    @JvmField var filterHeadUtils: FilterHeadUtils? = null
    fun getFilterCoverUtils() = filterCoverUtils
    fun getFilterHeadUtils() = filterHeadUtils
    /**
     * Created in onViewCreated and passed to NewMakerUtils, so it must exist before newMarkerUtils
     * is built.
     */
    var mapUtils: MapUtils? = null
    lateinit var newMarkerUtils: NewMakerUtils
    open var loadingView: View? = null
    private var tvBottomTitle: TMUIPingFangMediumTextView? = null
    private var stateImage: ImageView? = null
    open var recyclerView: RecyclerView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var consBottomContent: View? = null
    /**
     * Holds the model of the marker last clicked; it is not cleared when that marker is
     * deselected.
     */
    var selectMarkerModel:IMarkerModel? = null
    /**
     * Zoom passed to setCityPolygon on the first click of a district marker.
     */
    val districtZoom:Float = 14f
    var isTown:Boolean = true
    /**
     * Zoom used by getDetail both to move the camera and to decide which markers
     * updateVisibleMarkers shows.
     */
    var configShowDetailZoom = 14f
    /**
     * Type list sent with every nearby-business request; subclasses may replace it before
     * requesting.
     */
    var lastTypeList:MutableList<Int> = mutableListOf(1,2,3)
    /**
     * Sent in the distance position of the getNearByBusiness request, and also given to
     * autoScaleZoomByDistance after the camera fits the markers.
     */
    var lastDuration:Int = 200

    /**
     * Adapter position that scrollToPositionWithOffset scrolls to; -1 means no scroll.
     */
    open var findIndex = -1

    open val adapter: MarkerInfoAdapter2 by lazy {
        MarkerInfoAdapter2()
    }

    /**
     * Maps a district marker to the zoom reached after its first click, so later clicks can tell
     * whether the user has zoomed out since.
     */
    var clickMakerMap = HashMap<Overlay, Float>()

    var lastDistrictName = ""

    /**
     * Fallback radius: if getDistance yields null, the click handler uses 5800 / 3 = 1933 (integer
     * division), and getDetail uses 5800 when distance is null.
     */
    val defDistance = 5800
    var lastDistance:Int = defDistance

    /**
     * Groups the models of the latest response by latLngStr; a location marker click shows the
     * group for its position.
     */
    var markerClusterMap = HashMap<String,ArrayList<BLocationModel>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    var searchCity:String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mapUtils is built first because NewMakerUtils below takes it in its constructor.
        mapUtils = MapUtils().apply {
            bindMapView(
                savedInstanceState,
                view.findViewById(R.id.mapview)
            )
        }
        newMarkerUtils = NewMakerUtils(requireContext(), mapUtils)
        filterCoverUtils = FilterCoverUtils().apply {
            init(context,filterCoverView)
        }
        filterHeadUtils = FilterHeadUtils().apply {
            // Filter head taps open a cover panel, and selections made in that panel come back
            // through onFilterCoverSelect to requestData.
            init(context,view.findViewById(R.id.fl_filter_head),object : FilterHeadUtils.OnFilterHeadCallback{
                override fun onFilterHead(view: TMUIRoundButton?, model: LabelFilterModel?) {
                    // A null model maps to id 0, which shows the list cover.
                    showFilterCover(model?.filterId?:0)
                }

                override fun onFilterCoverSelect(
                    type: Int,
                    list: MutableList<BaseFilterModel>?,
                    title: String?
                ) {
                    requestData(type,list,title)
                }
            })
        }
        // Binding happens after both helpers exist, so the head can drive the cover created just
        // above.
        filterHeadUtils?.bindFilterCoverUtils(filterCoverUtils)
        view.findViewById<View>(R.id.fl_filter_head).findViewById<View>(R.id.iv_search).setOnClickListener {
            goSearchPage()
        }
        loadingView = view.findViewById<View>(R.id.loading_view)
        tvBottomTitle = view.findViewById<TMUIPingFangMediumTextView>(R.id.tv_bottom_title)
        // Tapping the title toggles the sheet; any state other than collapsed, including
        // half-expanded or dragging, collapses it.
        view.findViewById<View>(R.id.ll_title).setOnClickListener {
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        stateImage = view.findViewById(R.id.iv_top_state_image)
        consBottomContent = view.findViewById<View>(R.id.cons_bottom_content)
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.cons_bottom))
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        // Only a 70 dp strip of the sheet shows while collapsed.
        bottomSheetBehavior?.peekHeight = TSDKDensityUtils.dip2px(70)
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The state image is selected only while fully expanded, and expanding also
                // scrolls the list to findIndex.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    stateImage?.isSelected = true
                    scrollToPositionWithOffset()
                } else {
                    stateImage?.isSelected = false
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        recyclerView = view.findViewById<RecyclerView>(R.id.rv_bussiness_info)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // The map's single marker click handler; newMarkerUtils.getExtraInfo decides whether the
        // marker is a business location (BLocationModel) or a district count marker.
        mapUtils?.mapView?.map?.setOnMarkerClickListener {
            val extraInfo = newMarkerUtils.getExtraInfo(it)

            if (extraInfo is BLocationModel) {
                // The model is read back from the marker's Bundle under the key "IMarkerModel".
                var selectMarkerModel =  selectMarker?.extraInfo?.getSerializable("IMarkerModel")
                var currentMarkerModel =  it?.extraInfo?.getSerializable("IMarkerModel")
                // The previous selection drops back to zIndex 0 and gets its plain icon, so only
                // one marker looks selected.
                selectMarker?.zIndex = 0
                if (selectMarkerModel is IMarkerModel) {
                    selectMarker?.icon = MarkerView(context, selectMarkerModel).bitmap
                }
                var canBind = false
                if (currentMarkerModel is IMarkerModel) {
                    this.selectMarkerModel = currentMarkerModel
                    // False when the same marker is clicked twice in a row: it is then redrawn
                    // unselected and canBind stays false, so the second click deselects it.
                    val isSelector = selectMarker != it
                    canBind = isSelector

                    it?.icon = MarkerView(context,currentMarkerModel).setSelector(isSelector).bitmap
                    // Int.MAX_VALUE draws the selected marker above all other overlays.
                    it?.zIndex = Int.MAX_VALUE
                }
                selectMarker = it
                if (canBind) {
                    // The cast succeeds because canBind is only true when currentMarkerModel is an
                    // IMarkerModel.
                    scrollToPositionWithOffset(currentMarkerModel as IMarkerModel)
                } else {
                    // Deselect path: the sheet shows allBLocationModel again, which must already
                    // be set by a load with isAll true, and collapses.
                    selectMarker = null
                    onBottomListDataHandler(allBLocationModel,false)
                    hideBottomList()
                }
            } else {
                val bean = extraInfo as? TownCountModel.ListBean
                val districtName = (bean)?.districtName?: ""
                val zoom = mapUtils?.mapView?.map?.mapStatus?.zoom?:0f
                // 0f when this marker has not been clicked before.
                val lastZoom = (clickMakerMap)?.get(it)?:0f
                // First click on this marker: outline the district, zoom to districtZoom, and
                // remember the zoom reached.
                if (!clickMakerMap.containsKey(it) && !TextUtils.equals(districtName, lastDistrictName)) {
                    mapUtils?.setCityPolygon(extraInfo?.cityName,extraInfo?.districtName,districtZoom)
                    val firstZoom = mapUtils?.mapView?.map?.mapStatus?.zoom?:0f
                    clickMakerMap[it] = firstZoom
                    Log.e("MapUtils", "setOnMarkerClickListener: firstZoom >> $firstZoom it >> $it")
                } else if (lastZoom <= zoom || TextUtils.equals(districtName,lastDistrictName)) {
                    lastDistrictName = ""
                    mapUtils?.clearCityPolygon()
                    // The radius is kept in lastDistance for the detail request made just below.
                    lastDistance = (mapUtils?.getDistance()?.toInt() ?: defDistance) / 3
                    Log.e("MapUtils", "setOnMarkerClickListener:  再此点击 lastDistance $lastDistance lastZoom $lastZoom zoom $zoom it >> $it")

                    val lat = it?.position?.latitude ?: 0.0
                    val lng = it?.position?.longitude ?: 0.0
                    getDetail(lat,lng,lastDistance,true)
                } else {
                    Log.e("MapUtils", "setOnMarkerClickListener: 恢复第一次点击 lastZoom >> $lastZoom zoom $zoom it >> $it")
                    mapUtils?.setZoom(lastZoom)
                }
            }
            // Returning true marks the click as handled by this listener.
            true
        }
    }

    /**
     * Empty here; subclasses load data for the chosen filter type and selections.
     */
    open fun requestData(type: Int, list: MutableList<BaseFilterModel>?, title: String?) {

    }

    /**
     * Filter id 0 opens the list cover, 1 the city cover; any other id does nothing.
     */
    open fun showFilterCover(id:Int) {
        when (id) {
            0 -> {
                filterCoverUtils?.showType(FilterCoverUtils.TYPE_LIST)
            }
            1 -> {
                filterCoverUtils?.showType(FilterCoverUtils.TYPE_CITY)
            }
            else -> {

            }
        }
    }

    open fun hideFilterCover() {
        filterCoverUtils?.hide()
    }

    var selectMarker:Marker? = null

    /**
     * The search page receives searchCity as an extra.
     */
    private fun goSearchPage() {
        val intent = Intent(activity, MapSearchActivity::class.java)
        intent.putExtra("searchCity",searchCity)
        // Started from the activity, so request code 301 comes back to the activity's
        // onActivityResult, not this fragment's.
        activity?.startActivityForResult(intent,301)
    }

    /**
     * Cached coordinates; null or 0.0 counts as unset and triggers a fresh lookup from
     * TApplication.
     */
    var latitude:Double? = null
    var longitude:Double? = null

    open fun getLocationInfo(): LocationInfo? {
        return  TApplication.getContext().getLocation(true);
    }

    /**
     * Set only by onBottomListDataHandler with isAll true; reading it earlier throws.
     */
    lateinit var allBLocationModel: BLocationModel

    var isSpecificLocation:Boolean = false

    /**
     * isLocation first centres the camera on the cached or freshly read location at zoom 18; then
     * the same coordinates are used to load nearby businesses.
     */
    open fun getLocationInfo(isMove: Boolean, isAll:Boolean, isLocation:Boolean) {
        if (isLocation) {
            if (latitude == null
                || longitude == null
                || latitude == 0.0
                || longitude == 0.0
            ) {
                // With no location available the whole call ends here, without moving the camera
                // or requesting data.
                val location = TApplication.getContext().getLocation(true) ?: return
                latitude = location.latitude
                longitude = location.longitude
            }
            val location = LatLng(
                latitude ?: 0.0,
                longitude ?: 0.0
            )
            mapUtils?.mapView?.map?.setMapStatus(
                MapStatusUpdateFactory.newLatLngZoom(
                    location,
                    18f
                )
            )
        }

        // The coordinates are checked again because this path also runs when isLocation is false.
        if (latitude == null
            || longitude == null
            || latitude == 0.0
            || longitude == 0.0
        ) {
            // No location means no request is sent.
            val location = TApplication.getContext().getLocation(true) ?: return
            latitude = location.latitude
            longitude = location.longitude
            val lat:Double = latitude ?: return
            val lng:Double = longitude ?: return
            getNearByBusiness(isMove,lat,lng,isAll)
        } else {
            val lat:Double = latitude ?: return
            val lng:Double = longitude ?: return
            getNearByBusiness(isMove,lat,lng,isAll)
        }
    }

    /**
     * Clears the map, optionally centres on the point, then requests businesses and rebuilds
     * markers and the bottom list from the response.
     */
    open fun getNearByBusiness(
        isMove: Boolean,
        latitude: Double,
        longitude: Double,
        isAll: Boolean
    ) {
        // Every overlay is removed before the request, so markers from an earlier load do not
        // remain.
        mapUtils?.mapView?.clear()
        // isAll skips both locating and moving; isMove only matters when isAll is false.
        if (!isAll) {
            mapUtils?.mapView?.locateMap(latitude, longitude)
            if (isMove) {
                mapUtils?.mapView?.smoothMoveTo(latitude, longitude, 200, 18)
            }
        }
        showLoadingView()
        // Arguments go in longitude, latitude order; the trailing 1 is passed unchanged.
        TRemoteRepository.getNearByBusiness(
            lastTypeList,
            lastDuration,
            longitude,
            latitude,
            1,
            object : TReqListCallback<List<BLocationModel>>() {
                override fun onSuccess(result: List<BLocationModel>?, total: Int) {
                    if (result != null && result.isNotEmpty()) {
                        // One marker per distinct latLngStr: the first model at a position stands
                        // for it, and later ones are appended to its childs. Meanwhile model
                        // gathers every result for the bottom list.
                        // Cleared first, so the position groups match this response only.
                        markerClusterMap.clear()
                        val map = LinkedHashMap<String,BLocationModel>()
                        // Container for the whole response; its childs become the bottom list.
                        val model = BLocationModel()
                        model.childs.clear()
                        for (it in result) {
                            model.childs.add(it)
                            val bModel = map[it.latLngStr]
                            if (bModel == null) {
                                map[it.latLngStr] = it
                            } else {
                                bModel.childs.add(it)
                            }

                            // Group models sharing the same position for the bottom list
                            var list = markerClusterMap.get(it.latLngStr)
                            if (list == null) list = arrayListOf()
                            if (list.isEmpty()) {
                                list.add(it)
                                markerClusterMap[it.latLngStr] = list
                            } else {
                                list.add(it)
                            }
                        }

                        if (!map.isNullOrEmpty()) {
                            val builder = LatLngBounds.Builder()

                            // Each position gets one marker drawn from its first model, and its
                            // point widens the bounds.
                            map.values.map {
                                mapUtils?.addMarker(context,it,false)
                                builder.include(LatLng(it.getBDLat(), it.getBDLng()))
                            }
                            // A full reload (isAll) leaves the camera where it is; otherwise it
                            // fits every marker and then applies lastDuration to the zoom.
                            if (!isAll) {
                                val bounds = builder.build()
                                mapUtils?.mapView?.map?.setMapStatus(
                                    MapStatusUpdateFactory.newLatLngBounds(
                                        bounds
                                    )
                                )
                                mapUtils?.mapView?.autoScaleZoomByDistance(lastDuration.toDouble())
                            }
                        }

                        // The full list replaces allBLocationModel.
                        onBottomListDataHandler(model,true)
                    } else {
                        // An empty or null response still resets the list and title to an empty
                        // result.
                        onBottomListDataHandler(BLocationModel(),true)
                    }
                    // The sheet is made draggable and visible even when nothing came back.
                    onBottomViewVisible(true)
                }

                override fun onEnd() {
                    super.onEnd()
                    // The loading view is hidden in onEnd, so it is hidden on success and on error
                    // alike.
                    hideLoadingView()
                }

                override fun onError(error: Error?) {
                    super.onError(error)
                    // Errors only show a toast; markers already cleared above stay cleared.
                    TSDKToastUtils.show(error?.errorMsg)
                }
            })
    }

    /**
     * Only isAll results replace allBLocationModel; cluster and detail subsets are shown without
     * overwriting it.
     */
    fun onBottomListDataHandler(model: BLocationModel, isAll: Boolean) {
        if (isAll) {
            allBLocationModel = model
        }

        // The adapter is refreshed every time, whether the model is the full list or one
        // position's group.
        adapter.refreshAll(model)
        Log.e("base MapUtils", "onBottomListDataHandler: >> ${model.childs?.size} ")
        // The title shows how many items are in the current list, for example 3 for a cluster of
        // three.
        tvBottomTitle?.text = "${model.childs.size}"
    }

    fun onBottomViewVisible(show:Boolean) {
        // When hidden, the sheet also cannot be dragged open.
        bottomSheetBehavior?.setDraggable(show)
        consBottomContent?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showBottomList() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Expanding also scrolls to findIndex when it is set.
        scrollToPositionWithOffset();
    }

    fun hideBottomList() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Scrolls the list so item findIndex sits at the top, after a 200 ms delay.
     */
    fun scrollToPositionWithOffset() {
        val minIndex = findIndex
        if (minIndex > -1) {
            recyclerView?.postDelayed({
                val layoutManager =  recyclerView?.layoutManager as? LinearLayoutManager
                // findIndex is read again here, so a value set during the delay is the one used.
                layoutManager?.scrollToPositionWithOffset(findIndex, 0)
                Log.e("base MapUtils","scrollToPositionWithOffset: findIndex >> $findIndex")
            }, 200)
        }
    }

    /**
     * Shows only the models at the clicked marker's position, keeping allBLocationModel unchanged,
     * and expands the sheet.
     */
    fun scrollToPositionWithOffset(model: IMarkerModel) {

        val models = markerClusterMap[model.latLngStr]

        // A position missing from markerClusterMap gives an empty list rather than failing.
        val childs = models?:arrayListOf()
        val bModel = BLocationModel()
        bModel.childs.addAll(childs)
        onBottomListDataHandler(bModel,false)
        showBottomList()
    }

    /**
     * Requests businesses around a district point and draws them through newMarkerUtils, which
     * shows them by zoom, instead of adding markers directly.
     */
    fun getDetail(lat: Double, lng: Double, distance: Int?,isMove: Boolean) {
        showLoadingView()

        Log.e("base MapUtils","getDetail请求接口")
        if (isMove) {
            // The camera moves to configShowDetailZoom before the request, so updateVisibleMarkers
            // later sees that zoom.
            mapUtils?.move(lat, lng, configShowDetailZoom)
        }

        TRemoteRepository.getNearByBusiness(
            lastTypeList,
            distance ?: defDistance,
            lng,
            lat,
            1,
            object : TReqListCallback<List<BLocationModel>>() {
                override fun onSuccess(result: List<BLocationModel>?, total: Int) {
                    Log.e("base MapUtils","getDetail请求接口 onSuccess 1111")
                    // Markers of level "all" are removed before the result is checked, so an empty
                    // response leaves none of them.
                    newMarkerUtils.removeMarkerLevel("all")
                    // Marks the view as no longer at district level.
                    isTown = false
                    saveCenterPoint(lat, lng)
                    onBottomViewVisible(true)
                    if (result != null && result.isNotEmpty()) {
                        // Grouping matches getNearByBusiness: markerClusterMap holds every model
                        // per position, and map keeps the first model per position with later ones
                        // appended to its childs.
                        markerClusterMap.clear()
                        val map = LinkedHashMap<String,BLocationModel>()
                        val model = BLocationModel()
                        result.forEach {
                            model.childs.add(it)
                            // Group models sharing the same position for the bottom list
                            var list = markerClusterMap.get(it.latLngStr)
                            if (list == null) list = arrayListOf()
                            if (list.isEmpty()) {
                                list.add(it)
                                markerClusterMap[it.latLngStr] = list
                            } else {
                                list.add(it)
                            }

                            val bModel = map[it.latLngStr]
                            if (bModel == null) {
                                map[it.latLngStr] = it
                            } else {
                                bModel.childs.add(it)
                            }
                        }
                        if (!map.isNullOrEmpty()) {
                            val iList = map.values.toList()
                            // One representative per position is handed over; which of them appear
                            // is left to updateVisibleMarkers.
                            newMarkerUtils.addAllMarkerData(iList)
                        }

                        newMarkerUtils.updateVisibleMarkers(mapUtils,configShowDetailZoom)
                        // Detail results also replace allBLocationModel.
                        onBottomListDataHandler(model,true)
                    } else {
                        onBottomListDataHandler(BLocationModel(),true)
                    }
                    Log.e("base MapUtils","getDetail请求接口 onSuccess 2222")
                }

                override fun onEnd() {
                    super.onEnd()
                    hideLoadingView()
                    Log.e("base MapUtils","getDetail请求接口 onEnd")
                }

                override fun onError(error: Error?) {
                    super.onError(error)
                    TSDKToastUtils.show(error?.errorMsg)
                }
            })
    }

    /**
     * Centre of the last successful detail request, stored by saveCenterPoint.
     */
    var lastCenter: LatLng? = null
    fun saveCenterPoint(lat: Double, lng: Double) {
        lastCenter = LatLng(lat, lng)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Markers are cleared through newMarkerUtils before the map view is destroyed.
        newMarkerUtils?.clearAll(mapUtils)
        mapUtils?.mapView?.onDestroy()
    }

    /**
     * Shown by both request paths and hidden in their onEnd.
     */
    fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }
}
