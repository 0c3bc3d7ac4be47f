package com.lorvelia.market.amap.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TSDKLocationClientTest : AppTest() {
    @After
    fun clearSetting() { System.clearProperty("baidu.location") }

    @Test
    fun theDevicePositionReachesGetLocationAndTheBroadcast() {
        grantLocation()
        val app = TApplication.context
        val broadcasts = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { broadcasts.add(intent) }
        }, IntentFilter("action_location"), Context.RECEIVER_NOT_EXPORTED)
        fun locate(setting: String) {
            System.setProperty("baidu.location", setting)
            assertNull(app.getLocation(true)) // no fix yet: this starts locating
            idleFor(100)
        }
        locate("0,0") // not a fix
        assertNull(app.getLocation())
        assertTrue(broadcasts.isEmpty())

        locate("22.5196,113.9484,海岸城")
        val info = app.getLocation()!!
        assertEquals(22.5196, info.latitude, 1e-9)
        assertEquals(113.9484, info.longitude, 1e-9)
        assertEquals("海岸城 深圳市南山区", "${info.address} ${info.city}${info.district}")
        assertTrue(broadcasts.first().getBooleanExtra("flag_location_first", false))
    }
}
