package com.lorvelia.market.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.util.CityTreeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NearBussinessActivityTest : AppTest() {

    private fun names(f: BaseMapFragment) = f.adapter.data.map { (it as BLocationModel).customerName }.toSet()
    private fun title(f: BaseMapFragment) = f.requireView().findViewById<TextView>(R.id.tv_bottom_title).text.toString()

    private fun tap(map: MapView, at: LatLng) {
        val p = map.map.projection.toScreenLocation(at)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x.toFloat(), p.y - 4f, 0))
        }
    }

    @Test
    fun nearbyCustomersFollowTheFiltersAndASearchedPlaceFillsTheWholeMap() {
        login()
        val app = TApplication.context
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.startLocation() // as the main web screen does; the stand-in places us at the convention centre
        idleUntil { app.getLocation() != null && CityTreeUtils.getCityTreeList(app) != null }

        val activity = launch(NearBussinessActivity::class.java) // the web "maps" call
        val fragments = activity.supportFragmentManager.fragments
        val near = fragments.filterIsInstance<NearMapFragment>().single()
        idleUntil { title(near) == "1" }
        assertEquals(setOf("会展中心家居馆"), names(near))

        // nearby tab: widen the range to 2000 m
        activity.findViewById<ViewPager>(R.id.vp_map).currentItem = 1
        val head = near.requireView().findViewById<ViewGroup>(R.id.float_filter)
        head.getChildAt(1).performClick()
        val cover = activity.findViewById<View>(R.id.fl_near_filter_cover)
        val rows = cover.findViewById<RecyclerView>(R.id.filter_recycler)
        idleFor(100)
        rows.getChildAt(3).findViewById<View>(R.id.ll_item).performClick()
        cover.findViewById<View>(R.id.btn_filter_ok).performClick()
        idleUntil { title(near) == "3" }
        assertEquals("附近2000m", (head.getChildAt(1) as TextView).text.toString())
        assertEquals(setOf("会展中心家居馆", "福田星河装饰设计", "华强北美居家装"), names(near))

        // a marker shows the customers at its place
        tap(near.requireView().findViewById(R.id.mapview), LatLng(22.5502, 114.0662))
        idleFor(100)
        assertEquals(setOf("华强北美居家装"), names(near))

        // "可见客户": drop the visited ones
        head.getChildAt(0).performClick()
        idleFor(100)
        rows.getChildAt(2).findViewById<View>(R.id.ll_item).performClick()
        cover.findViewById<View>(R.id.btn_filter_ok).performClick()
        idleUntil { title(near) == "2" }
        assertEquals(setOf("福田星河装饰设计", "华强北美居家装"), names(near))

        // whole-map tab: the place picked in the map search loads the customers around it
        val all = fragments.filterIsInstance<AllMapFragment>().single()
        all.requireView().findViewById<View>(R.id.fl_filter_head).findViewById<View>(R.id.iv_search).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals("深圳市", search.getStringExtra("searchCity"))
        val place = PoiInfo().apply { location = LatLng(22.545947, 114.070664) } // civic centre
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("search", place))
        idleUntil { title(all) == "3" }
        assertEquals(setOf("会展中心家居馆", "福田星河装饰设计", "华强北美居家装"), names(all))
    }
}
