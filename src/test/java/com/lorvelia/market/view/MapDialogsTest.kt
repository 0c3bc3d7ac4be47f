/*
 * Exercises small view dialogs on a LoginActivity. MapSelectDialog picks a navigation app from the
 * installed packages, CompanyInfoDialog lists labels, and three wheel dialogs pass the value they
 * show to a callback when confirmed. The wheel test collects every callback value in one list, so
 * the expected list also fixes the order: duration, selection, then date.
 */
package com.lorvelia.market.view

import android.content.pm.PackageInfo
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.activity.LoginActivity
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.Label
import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MapDialogsTest : AppTest() {

    @Test
    fun navigationChooserAndCompanyCard() {
        val activity = launch(LoginActivity::class.java)
        // no map app: a hint instead of the chooser
        MapSelectDialog(activity).show(22.549, 114.065)
        assertEquals("请安装高德或百度地图", latestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // Baidu only: its button routes to the Baidu point unchanged
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val chooser = MapSelectDialog(activity).apply { show(22.549, 114.065) }
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.btn_gd).visibility)
        chooser.findViewById<View>(R.id.btn_bd).performClick()
        // coord_type bd09ll marks the point as being in Baidu's own coordinate system, which is
        // why the values pass through as given.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString()
            .startsWith("baidumap://map/direction?destination=name:|latlng:22.549,114.065&coord_type=bd09ll"))

        // the company card lists the labels as "name：value"
        val card = CompanyInfoDialog(activity, View.inflate(activity, R.layout.conpany_info, null))
        card.setData(BLocationModel().apply {
            customerName = "福田星河装饰设计"
            labelList = listOf(Label().apply { name = "成立年限"; value = "3年" }, Label().apply { name = "规模"; value = "10-20人" })
        })
        // setData alone makes the card show; show() is never called on it.
        assertTrue(card.isShowing)
        val rows = card.contentView.findViewById<LinearLayout>(R.id.ll_content)
        // Rows follow labelList order, one TextView per label, with name and value joined by a
        // full-width colon.
        assertEquals(listOf("成立年限：3年", "规模：10-20人"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun wheelDialogsConfirmTheEntryTheyShow() {
        val activity = launch(LoginActivity::class.java)
        val got = mutableListOf<Any>()
        // Each dialog is confirmed without any scrolling, so its callback receives the value that
        // was passed to show.
        DurationDialog(activity) { got += it }.apply { show(1000) }.findViewById<View>(R.id.tv_confirm).performClick()
        SelectDialog(activity) { got += it }.apply { show(1) }.findViewById<View>(R.id.tv_confirm).performClick()
        // the date dialog shown again, with a date of another year in a longer month
        fun date(year: Int, month: Int, day: Int) = Calendar.getInstance().apply { set(year, month, day, 9, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val dates = DateSelectorDialog(activity) { got += it }
        dates.show(date(2026, Calendar.FEBRUARY, 10))
        dates.dismiss()
        // The second date falls in another year, on a day that February lacks, so the wheels must
        // be rebuilt rather than kept from the first showing.
        dates.show(date(2015, Calendar.JANUARY, 31))
        val years = dates.findViewById<TMUISmoothWheelView>(R.id.wheel_year)
        assertEquals(2015, years.adapter.getItem(years.currentItem))
        dates.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf<Any>(1000, 1, date(2015, Calendar.JANUARY, 31)), got)
    }
}
