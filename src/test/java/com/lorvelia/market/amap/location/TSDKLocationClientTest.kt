/*
 * Robolectric tests of the app's location flow, driven by a simulated position set in the
 * "baidu.location" system property. A position is located, read back through getLocation and sent
 * out as an "action_location" broadcast. The periodic check begun by startLocation is timed on the
 * main looper's clock, and toasts are counted while permission is missing. The tests check that a
 * second start replaces the first check, that stopLocation ends it, that an unchanged fix is not
 * broadcast again, and what requestLocation returns.
 */
package com.lorvelia.market.amap.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.repository.TUniversalToast
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TSDKLocationClientTest : AppTest() {
    /**
     * System properties outlive a test, so the simulated position is removed here to keep it from
     * reaching the next test.
     */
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
        // Each call sets a new simulated reading and starts locating through getLocation(true),
        // which returns null. It then runs the main looper for 100 ms so the result can arrive.
        fun locate(setting: String) {
            System.setProperty("baidu.location", setting)
            assertNull(app.getLocation(true)) // no fix yet: this starts locating
            idleFor(100)
        }
        // A reading at 0,0 must leave no stored location and send no broadcast.
        locate("0,0") // not a fix
        assertNull(app.getLocation())
        assertTrue(broadcasts.isEmpty())

        locate("22.5196,113.9484,海岸城")
        val info = app.getLocation()!!
        assertEquals(22.5196, info.latitude, 1e-9)
        assertEquals(113.9484, info.longitude, 1e-9)
        // The setting string holds only the address text, so the city and district here are not
        // taken from it.
        assertEquals("海岸城 深圳市南山区", "${info.address} ${info.city}${info.district}")
        // Only the first broadcast is checked, and it must carry flag_location_first set to true.
        assertTrue(broadcasts.first().getBooleanExtra("flag_location_first", false))
    }

    @Test
    fun thePeriodicCheckRunsOncePerPeriodUntilStopAndHandsOnNoOldFix() {
        val app = TApplication.context
        // LOCATION_DELAY_TIME is in milliseconds, and it is used as the check period in the waits
        // below.
        val period = Duration.ofMillis(TSDKLocationClient.LOCATION_DELAY_TIME)
        fun idle(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)
        fun toastsIn(seconds: Long): Int { // the toast is held back for 3 s of real time
            // Setting the private toastShowTimeMillis to -3000 puts the last toast far enough back
            // that the next due toast is not held back.
            TUniversalToast::class.java.getDeclaredField("toastShowTimeMillis").apply { isAccessible = true }.setLong(TUniversalToast, -3000)
            val shown = ShadowToast.shownToastCount()
            idle(Duration.ofSeconds(seconds))
            return ShadowToast.shownToastCount() - shown
        }
        app.startLocation() // no permission: each check only toasts
        idleFor(100)
        idle(Duration.ofSeconds(10))
        app.startLocation() // a second fix 10 s later: its check replaces the first one's
        idleFor(100)
        // If the first start's check were still running, a toast would fall inside the 175 s
        // window. The single toast in the following 10 s belongs to the second start's check.
        assertEquals(listOf(0, 1), listOf(toastsIn(175), toastsIn(10)))
        app.stopLocation()
        // After stopLocation, a whole period passes with no check.
        assertEquals(0, toastsIn(period.seconds))

        grantLocation()
        val broadcasts = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { broadcasts.add(intent) }
        }, IntentFilter("action_location"), Context.RECEIVER_NOT_EXPORTED)
        app.startLocation()
        idleFor(100)
        val announced = broadcasts.size
        idle(period) // nothing located since: the fix is not announced again
        assertEquals(announced, broadcasts.size)
    }

    @Test
    fun onlyAnIssuedRequestHoldsOffTheNextForThreeMinutes() {
        val client = TApplication.context.lClient
        // The return codes are 1 when the client is not started, 0 when a request is issued and -1
        // when a second request falls inside the hold-off.
        assertEquals(1, client.requestLocation()) // not started: nothing asked
        client.startLocation()
        assertEquals(0, client.requestLocation())
        assertEquals(-1, client.requestLocation())
    }
}
