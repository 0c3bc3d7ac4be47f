package com.lorvelia.market.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.google.gson.Gson
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.CityTreeJson
import com.lorvelia.market.util.CityTreeUtils
import com.lorvelia.market.util.FilterCoverUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NearBussinessActivityTest : AppTest() {
    private fun names(f: BaseMapFragment) = f.adapter.data.map { (it as BLocationModel).customerName }.toSet()
    private fun count(f: BaseMapFragment) = f.requireView().findViewById<TextView>(R.id.tv_bottom_title).text.toString()

    @Test
    fun customersOfTheWholeMapAndNearbyTabsFollowMarkersSearchAndFilters() {
        login()
        grantLocation()
        val app = TApplication.context
        // as the main web screen does: locating starts (the stand-in places us at the convention centre)
        // and the district tree is fetched, which the whole-map tab reads at once when it opens
        app.startLocation()
        app.saleAppQueryBound()
        val treeFetched = CityTreeUtils::class.java.getDeclaredField("refreshed").apply { isAccessible = true }
        idleUntil { app.getLocation() != null && treeFetched.getBoolean(null) }

        val screen = Robolectric.buildActivity(NearBussinessActivity::class.java)
        val activity = start(screen) // the web "maps" call
        val near = activity.supportFragmentManager.fragments.filterIsInstance<NearMapFragment>().single()
        idleUntil { count(near) == "1" }
        assertEquals(setOf("会展中心家居馆"), names(near))

        // whole-map tab: the located city's area at once; district markers count the customers; a second tap on one loads them
        val all = activity.supportFragmentManager.fragments.filterIsInstance<AllMapFragment>().single()
        assertEquals("广东省/深圳市/不限", (all.requireView().findViewById<ViewGroup>(R.id.float_filter).getChildAt(1) as TextView).text.toString())
        // the collapsed list shows its head above the screen's bottom
        assertTrue(all.requireView().findViewById<View>(R.id.ll_title).getGlobalVisibleRect(Rect()))
        repeat(2) { tap(all.requireView().findViewById(R.id.mapview), LatLng(22.550703, 114.063993)) } // 福田区
        idleUntil { count(all) == "3" }
        assertEquals(setOf("会展中心家居馆", "福田星河装饰设计", "华强北美居家装"), names(all))
        // the place picked in the map search loads the customers around it
        all.requireView().findViewById<View>(R.id.fl_filter_head).findViewById<View>(R.id.iv_search).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals("深圳市", search.getStringExtra("searchCity"))
        val place = PoiInfo().apply { location = LatLng(22.551637, 114.131519) } // 东门步行街
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("search", place))
        idleUntil { count(all) == "1" }
        assertEquals(setOf("罗湖东门装饰城"), names(all))

        // nearby tab: range 2000 m, then without the visited customers
        activity.findViewById<ViewPager>(R.id.vp_map).currentItem = 1
        val head = near.requireView().findViewById<ViewGroup>(R.id.float_filter)
        val cover = activity.findViewById<View>(R.id.fl_near_filter_cover)
        fun filter(headIndex: Int, row: Int) {
            head.getChildAt(headIndex).performClick()
            idleFor(100)
            cover.findViewById<RecyclerView>(R.id.filter_recycler).getChildAt(row).findViewById<View>(R.id.ll_item).performClick()
            cover.findViewById<View>(R.id.btn_filter_ok).performClick()
        }
        filter(1, 3)
        idleUntil { count(near) == "3" }
        assertEquals("附近2000m", (head.getChildAt(1) as TextView).text.toString())
        assertEquals(setOf("会展中心家居馆", "福田星河装饰设计", "华强北美居家装"), names(near))
        // a marker shows the customers at its place; tapping it again shows all
        val map = near.requireView().findViewById<MapView>(R.id.mapview)
        tap(map, LatLng(22.5502, 114.0662))
        assertEquals(setOf("华强北美居家装"), names(near))
        tap(map, LatLng(22.5502, 114.0662))
        assertEquals(3, names(near).size)
        filter(0, 2)
        idleUntil { count(near) == "2" }
        assertEquals(setOf("福田星河装饰设计", "华强北美居家装"), names(near))
        // loaded again, a marker lists its customer once
        tap(map, LatLng(22.5502, 114.0662))
        assertEquals(1, near.adapter.data.size)

        // turning the phone builds the screen again with both tabs
        screen.recreate()
        val turned = screen.get().supportFragmentManager.fragments.filterIsInstance<NearMapFragment>().single()
        idleUntil { count(turned) == "1" }
    }

    @Test
    fun aProvinceWithoutChildrenStillGivesTheAreaFilter() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = FrameLayout(activity)
        val cover = FilterCoverUtils().apply { init(activity, root) }
        val tree = Gson().fromJson("""{"result":[{"name":"香港特别行政区","level":1},
            {"name":"广东省","level":1,"children":[{"name":"深圳市","parentName":"广东省","level":2}]}]}""", CityTreeJson::class.java).result
        cover.setCityTreeData(tree, null)
        assertEquals(2, root.findViewById<RecyclerView>(R.id.filter_recycler_level1).adapter!!.itemCount)
    }
}
