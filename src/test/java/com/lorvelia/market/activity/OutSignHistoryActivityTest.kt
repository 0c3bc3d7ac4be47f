package com.lorvelia.market.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.view.ConfirmDialog
import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class OutSignHistoryActivityTest : AppTest() {

    @Test
    fun todaysOpenPlansAreMarkedAndTheTappedOneIsNavigatedTo() {
        login()
        grantLocation()
        val app = TApplication.context
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        // the calendar's map button
        val activity = start(Robolectric.buildActivity(OutSignHistoryActivity::class.java,
            Intent(app, OutSignHistoryActivity::class.java).putExtra("extras_sign_time", System.currentTimeMillis())))
        assertTrue(activity.findViewById<TextView>(R.id.tv_sign_date).text.startsWith("今天 "))
        val map = activity.findViewById<MapView>(R.id.mapview)
        val rows = activity.findViewById<RecyclerView>(R.id.rv_sign_info)
        idleFor(300)

        tap(map, LatLng(22.5502, 114.0662)) // today's plan already signed in: no marker
        assertEquals(0, rows.adapter!!.itemCount)
        tap(map, LatLng(22.549, 114.065)) // today's plan still to visit
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("福田星河装饰设计 ", rows.getChildAt(0).findViewById<TextView>(R.id.tv_bussiness_name).text.toString())

        activity.onClick(activity.findViewById(R.id.tv_go))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_gd).performClick()
        val route = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("androidamap", route.scheme)
        // Gaode takes GCJ-02: about 0.006 degrees off the Baidu point
        assertEquals(22.5430, route.getQueryParameter("dlat")!!.toDouble(), 5e-4)
        assertEquals(114.0585, route.getQueryParameter("dlon")!!.toDouble(), 5e-4)

        // today's plan in progress: its sign-in asks for confirmation instead. Zoomed in on it first, as the
        // location fix may have zoomed the map out until its marker and the last one overlap
        map.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(22.537, 114.06), 17f))
        tap(map, LatLng(22.537, 114.06))
        assertEquals(1, rows.adapter!!.itemCount)
        idleUntil { rows.getChildAt(0).findViewById<TextView>(R.id.tv_bussiness_name).text.toString() == "会展中心家居馆 " }
        rows.getChildAt(0).findViewById<View>(R.id.tv_go).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertNull(shadowOf(activity).nextStartedActivity)

        // a day without plans (plans lie from yesterday to the day after tomorrow) leaves no marker of today
        ShadowDialog.getLatestDialog().dismiss()
        activity.onClick(activity.findViewById(R.id.tv_sign_date))
        ShadowDialog.getLatestDialog().apply {
            findViewById<TMUISmoothWheelView>(R.id.wheel_day).currentItem = if (Calendar.getInstance()[Calendar.DAY_OF_MONTH] > 3) 0 else 19
            findViewById<View>(R.id.tv_confirm).performClick()
        }
        idleFor(300)
        tap(map, LatLng(22.537, 114.06))
        assertEquals(0, rows.adapter!!.itemCount)
    }
}
