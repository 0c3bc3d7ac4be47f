/*
 * Lets the user pick a point of interest on a map and return it to the caller. init takes the
 * start position from the "extras_selector_lnglat" array or, failing that, from the app's stored
 * location, and then centres the map. Choosing a list entry replaces the selected marker, and
 * confirm returns adapter.selector under "flag_selector_poi".
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.POIAdapter
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

open class OutSignActivity : MapActivity() {
    /**
     * Both stay 0.0 when init finds no coordinates, and getLocationList then leaves the map
     * untouched.
     */
    var lat = 0.0
    var lng = 0.0

    val adapter: POIAdapter by lazy { POIAdapter() }

    override fun getLayout(): Int = R.layout.act_out_sign

    override fun init(savedInstanceState: Bundle?) {
        val lnglat = intent.getDoubleArrayExtra("extras_selector_lnglat")
        val info = TApplication.getContext().getLocation()
        val rvAddress = findViewById<RecyclerView>(R.id.rv_address_list)

        rvAddress.adapter = adapter
        rvAddress.layoutManager = LinearLayoutManager(this)
        // Removes the previously selected marker before adding the new one; a POI without a
        // location is placed at 0.0, 0.0.
        adapter.onSelectListener = {
            getSelectMarker()?.remove()
            addMarker(it.name ?: "", it.location?.latitude ?: 0.0, it.location?.longitude ?: 0.0, true)
        }
        if (lnglat != null) {
            // The array is ordered longitude first, so [116.4, 39.9] gives lng 116.4 and lat 39.9.
            lng = lnglat[0]
            lat = lnglat[1]
            getLocationList(null)
        } else if (info != null) {
            lng = info.longitude
            lat = info.latitude
            getLocationList(null)
        }
    }

    fun getLocationList(keyword: String?) {
        // Only a positive latitude moves the map, so the 0.0 default skips it.
        if (lat > 0) {
            getMapView()?.clear()
            getMapView()?.locateMap(lat, lng)
            getMapView()?.smoothMoveTo(lat, lng, 100, 18)
        }
    }

    open fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_confirm -> {
                val info = adapter.selector
                // With nothing selected, a toast is shown and the activity stays open.
                if (info == null) {
                    TSDKToastUtils.show("请选择地址")
                } else {
                    setResult(Activity.RESULT_OK, Intent().putExtra("flag_selector_poi", info))
                    finish()
                }
            }
            R.id.tv_location -> getLocationList(null)
        }
    }
}
