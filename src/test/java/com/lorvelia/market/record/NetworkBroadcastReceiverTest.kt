package com.lorvelia.market.record

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class NetworkBroadcastReceiverTest : AppTest() {
    private fun bound(planId: String) = JsonParser.parseString(server.records("plans")).asJsonArray
        .map { it.asJsonObject }.first { it["id"].asString == planId }.has("recordingPathMap")

    private fun network(connected: Boolean) {
        val cm = TApplication.context.getSystemService(ConnectivityManager::class.java)
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
        }
        TApplication.context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun networkRegainUploadsWaitingRecording() {
        login()
        RecordUtil.init(TApplication.context)
        RecordUtil.start("9005")
        idleUntil { RecordUtil.isRecording("9005") }
        idleFor(1100)
        RecordUtil.stop()
        // left waiting for upload (as stored by an earlier run)
        TSDKSPUtils.getInstance(RecordUtil.getUserKey("record_list")).put("9005", RecordState.UPLOAD_UP.ordinal)
        RecordUtil.clearAppendMap()

        network(false)
        idleFor(300)
        assertFalse(bound("9005"))
        network(true)
        idleUntil { bound("9005") }
    }
}
