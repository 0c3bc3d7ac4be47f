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
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString()
            .startsWith("baidumap://map/direction?destination=name:|latlng:22.549,114.065&coord_type=bd09ll"))

        // the company card lists the labels as "name：value"
        val card = CompanyInfoDialog(activity, View.inflate(activity, R.layout.conpany_info, null))
        card.setData(BLocationModel().apply {
            customerName = "福田星河装饰设计"
            labelList = listOf(Label().apply { name = "成立年限"; value = "3年" }, Label().apply { name = "规模"; value = "10-20人" })
        })
        assertTrue(card.isShowing)
        val rows = card.contentView.findViewById<LinearLayout>(R.id.ll_content)
        assertEquals(listOf("成立年限：3年", "规模：10-20人"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
    }
}
