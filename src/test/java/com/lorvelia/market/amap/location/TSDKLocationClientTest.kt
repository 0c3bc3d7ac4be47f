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
    private val app get() = TApplication.context
    private val broadcasts = mutableListOf<Intent>()

    private fun locate(setting: String) {
        System.setProperty("baidu.location", setting)
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { broadcasts.add(intent) }
        }, IntentFilter("action_location"), Context.RECEIVER_NOT_EXPORTED)
        assertNull(app.getLocation(true)) // no fix yet: this starts locating
        idleFor(100)
    }

    @After
    fun clearSetting() { System.clearProperty("baidu.location") }

    @Test
    fun theDevicePositionReachesGetLocationAndTheBroadcast() {
        locate("22.5196,113.9484,海岸城")
        val info = app.getLocation()!!
        assertEquals(22.5196, info.latitude, 1e-9)
        assertEquals(113.9484, info.longitude, 1e-9)
        assertEquals("海岸城", info.address)
        assertEquals("深圳市", info.city)
        assertEquals("南山区", info.district)
        assertTrue(broadcasts.first().getBooleanExtra("flag_location_first", false))
    }

    @Test
    fun aFixAtZeroIsRejected() {
        locate("0,0")
        assertNull(app.getLocation())
        assertTrue(broadcasts.isEmpty())
    }
}
