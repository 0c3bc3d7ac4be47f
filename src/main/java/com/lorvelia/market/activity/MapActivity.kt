/*
 * Abstract base for map screens built on a Baidu map wrapped in TSDKMapView. The final onCreate
 * sets the layout from getLayout(), hides the map's built-in zoom control, creates the map,
 * installs the marker-click handler, calls the subclass's init and then installs the map-click
 * handler. Each marker keeps its IMarkerModel in its extraInfo bundle under "IMarkerModel". When
 * onMarkerClick accepts a click, the old marker's normal icon is restored and the new one is drawn
 * selected, on top of the others and optionally centred; the next tap on the map clears the
 * selection. Lifecycle calls are passed on to the map view, and location permission is checked on
 * every onStart.
 */
package com.lorvelia.market.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ZoomControls

import androidx.fragment.app.FragmentActivity

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.lorvelia.market.R
import com.lorvelia.market.amap.map.TSDKMapView
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.model.IMarkerModel
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.market.util.Logs
import com.lorvelia.market.view.MarkerView
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope

abstract class MapActivity : BaseActivity() {

    @JvmField var mapView: TSDKMapView? = null
    var amap: BaiduMap? = null
    @JvmField var selectMarker: Marker? = null
    var selectMarkerModel: IMarkerModel? = null
    /**
     * Int.MAX_VALUE draws the selected marker above every other overlay. It is set back to 0 on
     * the next marker click.
     */
    private val Z_INDEX_SELECTED = Int.MAX_VALUE
    /**
     * False while a marker is selected. A map tap only does something when the value is not true.
     */
    var isMapClickIdle: Boolean? = true

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())

        val baiduMapView = findViewById<MapView>(R.id.mapview)
        // 隐藏地图自带的缩放控件
        val childView = baiduMapView?.getChildAt(1)
        if (childView != null && (childView is ImageView || childView is ZoomControls)) {
            childView.visibility = View.INVISIBLE
        }

        // The Baidu view must be attached before onCreate and initMap. getMap is read only after
        // initialisation.
        mapView = TSDKMapView().also { it.setMapView(baiduMapView) }
        mapView?.onCreate(savedInstanceState)
        mapView?.initMap()
        amap = mapView?.getMap()

        amap?.setOnMarkerClickListener { marker ->
            val previousMarkerModel =
                selectMarker?.extraInfo?.getSerializable("IMarkerModel")
            val selectMarkerModel =
                marker?.extraInfo?.getSerializable("IMarkerModel")

            // The old marker's z-index is reset even if the subclass then rejects the click.
            this.selectMarker?.zIndex = 0
            // The default onMarkerClick returns false, so without an override a click changes no
            // icon and no selection.
            if (this.onMarkerClick(selectMarkerModel)) {
                if (previousMarkerModel is IMarkerModel) {
                    this.selectMarker?.icon = MarkerView(this, previousMarkerModel).bitmap
                }

                if (selectMarkerModel is IMarkerModel) {
                    this.selectMarkerModel = selectMarkerModel
                    marker.icon =
                        MarkerView(this, selectMarkerModel).setSelector(true).bitmap
                    marker.zIndex = Z_INDEX_SELECTED

                    if (clickMarkerMove()) {
                        // 移动到视野中心
                        mapView?.smoothMoveTo((selectMarkerModel.bdLat), (selectMarkerModel.bdLng),  100)
                    }
                }
                // This is set even when the clicked marker has no model. A marker from the
                // title-only addMarker then is not redrawn when the selection changes.
                this.selectMarker = marker
                this.isMapClickIdle = false
            }
            // Returning true marks the marker click as handled.
            true
        }

        // Subclass setup runs after the marker listener is in place and before the map-click
        // listener is set.
        init(savedInstanceState)

        amap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                // != true covers both false and null for this nullable flag.
                if (isMapClickIdle != true) {
                    isMapClickIdle = true
                    onMapClickIdle()
                    selectMarker?.icon =
                        MarkerView(this@MapActivity, selectMarkerModel).bitmap
                }

            }

            override fun onMapPoiClick(poi: MapPoi?) {

            }
        })
    }

    abstract fun init(savedInstanceState: Bundle?)

    fun getMapView() = mapView

    fun getSelectMarker() = selectMarker

    open fun clickMarkerMove(): Boolean {
        return true
    }

    open fun onMarkerClick(model: Any?): Boolean {
        return false
    }

    open fun onMapClickIdle() {
    }

    abstract fun getLayout(): Int

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from settings or from the background checks again.
        // The screen closes unless at least one location permission was granted.
        requestPermission(this) { allGranted ->
            if (!allGranted) {
                TUniversalToast.showShort("请授权使用定位权限，否则将无法使用定位功能")
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared and the selected marker removed before the map view is
        // destroyed.
        amap?.setOnMarkerClickListener(null)
        selectMarker?.remove()
        mapView?.onDestroy()
    }

    fun addMarker(model: IMarkerModel?, isMove: Boolean): Overlay? {
        // Models with a latitude of 0 or below are skipped and return null. For example,
        // getBDLat() = 0.0 adds no overlay.
        if (model != null && model.getBDLat() > 0) {
            val overlay = amap?.addOverlay(MarkerView(this, model).markerOptions)
            if (isMove) {
                mapView?.smoothMoveTo((model.getBDLat()), (model.getBDLng()), 100, 18)
            }
            // The model is stored on the overlay after it is added so the marker-click handler can
            // read it back.
            overlay?.extraInfo = Bundle()
            overlay?.extraInfo?.putSerializable("IMarkerModel", model)
            return overlay
        }
        return null
    }

    fun addMarker(title: String, lat: Double, lng: Double, isMove: Boolean) {
        // No model is attached here, so clicking this marker gives the handler a null model.
        val overlay = amap?.addOverlay(MarkerView(this, title, lat, lng).markerOptions)

        if (isMove) {
            mapView?.smoothMoveTo((lat), (lng), 100, 18)
        }
        // The new marker becomes the current selection with no selected icon or raised z-index.
        selectMarker = overlay as Marker?
    }

    fun replaceMarker(title: String, lat: Double, lng: Double, isMove: Boolean, marker: Marker?) {
        // The given marker is removed first, and the marker added next replaces selectMarker.
        marker?.remove()

        addMarker(title, lat, lng, isMove)
    }


    /**
     * 获取定位权限
     */
    private fun requestPermission(
        fragmentActivity: FragmentActivity,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val permissions = mutableListOf<String>()
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Explains the reason with DefaultDialog before asking, offers a settings dialog for
        // denied permissions, turns off the 48-hour request block and then makes the request.
        TSDKPermission.init(fragmentActivity)
            .permissions(permissions)
            .explainReasonBeforeRequest()
            .onExplainRequestReason(object : ExplainReasonCallback {
                override fun onExplainReason(
                    explainScope: ExplainScope,
                    permissionsToRequest: MutableList<String>
                ) {
                    explainScope.showRequestReasonDialog(
                        DefaultDialog(fragmentActivity, permissionsToRequest)
                    )
                }
            })
            .onForwardToSettings(object : ForwardToSettingsCallback {
                override fun onForwardToSettings(
                    scope: ForwardScope,
                    deniedList: MutableList<String>
                ) {
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "请授权使用定位权限，否则将无法使用定位功能",
                        "去开启",
                        "取消"
                    )
                }
            })
            .setNeedToForbidRequestIn48Hours(false)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: MutableList<String>,
                    deniedList: MutableList<String>
                ) {
                    Logs.e(javaClass.simpleName, "javaClass.simpleName" + "权限请求，用户拒绝的权限有：$deniedList")
                    // 只要授予了任一定位权限即视为可用
                    callback?.invoke(grantedList.isNotEmpty())
                }
            })
    }
}
