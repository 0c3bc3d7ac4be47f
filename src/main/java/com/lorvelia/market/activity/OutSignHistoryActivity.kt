/*
 * Shows one day's plans as map markers, with a list for the tapped marker. init reads the day from
 * "extras_sign_time", defaulting to now, and registers a receiver that recentres on location
 * broadcasts and reloads on the reload broadcast. getPlanList groups plans that share a coordinate
 * string under one marker and then fits the camera around them. onMarkerClick shows the tapped
 * group and keeps it in selModel for navigation.
 */
package com.lorvelia.market.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLngBounds
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.MarkerInfoAdapter
import com.lorvelia.market.model.IMarkerModel
import com.lorvelia.market.model.PlanModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.view.DateSelectorDialog
import com.lorvelia.market.view.MapSelectDialog
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils

class OutSignHistoryActivity : MapActivity() {

    /**
     * Millisecond timestamp of the day shown; getPlanList updates it and the date dialog opens on
     * it.
     */
    private var selTime = 0L
    private val adapter : MarkerInfoAdapter by lazy {
        MarkerInfoAdapter()
    }
    private var selModel: IMarkerModel? = null

    override fun getLayout(): Int = R.layout.act_out_sign_history

    override fun init(savedInstanceState: Bundle?) {
        val filter = IntentFilter("action_webview_reload")
        val rvPlan = findViewById<RecyclerView>(R.id.rv_sign_info)
        selTime = intent.getLongExtra("extras_sign_time", System.currentTimeMillis())

        rvPlan.layoutManager = LinearLayoutManager(this)
        rvPlan.adapter = adapter

        filter.addAction("action_location")
        // Registered here and unregistered in onDestroy; both actions added above reach the same
        // receiver.
        registerReceiver(receiver, filter)

        getLocation(true)
        getPlanList(selTime)
    }

    /**
     * Returns true in every case; an object that is not an IMarkerModel leaves the list and
     * selModel unchanged.
     */
    override fun onMarkerClick(model: Any?): Boolean {
        if (model is IMarkerModel) {
            selModel = model
            adapter.refresh(model)
        }
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == "action_location") {
                // This action is only matched when intent is non-null, so the !! cannot throw; a
                // missing flag defaults to moving the camera.
                getLocation(intent!!.getBooleanExtra("flag_location_first", true))
            } else {
                // Only "action_webview_reload" can reach here, and it reloads the day currently
                // shown.
                getPlanList(selTime)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    private fun getLocation(isMove: Boolean) {
        // Does nothing when no location is stored; otherwise the position is always drawn, but the
        // camera moves only when isMove is true.
        val info = TApplication.getContext().getLocation(true) ?: return
        getMapView()?.locateMap(info.latitude, info.longitude)
        if (isMove) {
            getMapView()?.smoothMoveTo(info.latitude, info.longitude, 200, 18)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getPlanList(time: Long) {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        selTime = time
        // For 5 March this gives "03-05"; today's date also gets a fixed prefix.
        val date = DateFormat.format("MM-dd", time)
        findViewById<TextView>(R.id.tv_sign_date).text = if (TSDKTimeUtils.isToday(time)) "今天 $date" else date
        TRemoteRepository.getPlanList(time, object : TReqListCallback<List<PlanModel>>() {
            override fun onSuccess(data: List<PlanModel>?, total: Int) {
                // The map is cleared first, so a null or empty reply leaves no markers of the
                // day shown before.
                getMapView()?.clear()
                // A null list makes the expression null != false, which is true, so null and empty
                // replies both stop here.
                if (data?.isEmpty() != false) return
                val map = mutableMapOf<String, PlanModel>()
                for (i in data) {
                    //只显示状态为0或6的计划
                    if ((i.state ?: -1) != 0 && (i.state ?: -1) != 6) continue
                    //增加判空，如果经纬度不存在不做添加操作
                    if (!(i.getBDLat() > 0.0)) {
                        continue
                    }
                    // For plans A, B and C where A and C share a position, A keeps C in its childs
                    // and the map gets two markers, A and B.
                    val m = map[i.getLatLngStr()]
                    if (m == null) {
                        map[i.getLatLngStr()] = i
                    } else {
                        m.childs.add(i)
                    }
                }

                // When every plan was filtered out, the map stays cleared and the camera does not
                // move.
                if (map.isEmpty()) return
                val builder = LatLngBounds.Builder()
                for (value in map.values) {
                    val m = addMarker(value, false)
                    // Only a Marker has a position; if any added overlay lacks one, the method
                    // returns before fitting the camera and keeps the markers already added.
                    val position = if (m !is Marker) null else m.position
                    if (position != null) {
                        builder.include(position)
                    } else {
                        return
                    }
                }
                if (map.isNotEmpty()) {
                    getMapView()?.getMap()?.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()))
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_location -> getLocation(true)
            R.id.tv_sign_date -> {
                // The dialog opens on the shown day, and the chosen time becomes the new selTime
                // through getPlanList.
                DateSelectorDialog(this) {
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    getPlanList(it)
                }.show(selTime)
            }
            R.id.tv_go -> {
                val dlg = MapSelectDialog(this)
                // Navigates to the last tapped marker; with none yet, 0.0 is passed for both
                // coordinates.
                dlg.show(selModel?.getBDLat() ?: 0.0, selModel?.getBDLng() ?: 0.0)
            }
        }
    }
}
