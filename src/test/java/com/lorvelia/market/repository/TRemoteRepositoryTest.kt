/*
 * Writes a line through Xlog into the app's log directory, as the log service does. It checks that
 * uploadLog emits false with no signed-in user and true after login. The test server must then
 * hold one "logs" record with the user's uid and a path whose stored file contains the line.
 */
package com.lorvelia.market.repository

import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.supreme.sdk.log.TSDKLog
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class TRemoteRepositoryTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Subscribes, rethrows any error and runs the looper until a value arrives.
     */
    private fun uploadLog(): Boolean? {
        var done: Boolean? = null
        TRemoteRepository.uploadLog(app).subscribe({ done = it }, { throw it })
        idleUntil { done != null }
        return done
    }

    @Test
    fun todaysLogIsUploadedOnlyForASignedInUser() {
        // as the log service writes it
        Log.setLogImp(Xlog())
        // Xlog is opened on the crm-sale-app subdirectory with the tlog prefix, which is where the
        // upload reads today's log.
        Xlog.open(true, 0, 0, null, "${TSDKLog.getLogDir(app)}/crm-sale-app", "tlog", null)
        Log.i("visit", "plan 42 signed out")

        TCacheRepository.user = null
        assertEquals(false, uploadLog())
        login()
        assertEquals(true, uploadLog())
        val record = JsonParser.parseString(server.records("logs")).asJsonArray.single().asJsonObject
        assertEquals(10001, record["uid"].asInt)
        // The stored file is fetched with the SDK's shared OkHttp client.
        val stored = TSDKHttpEngine.getClient().newCall(Request.Builder().url("https://files.example" + record["path"].asString).build())
            .execute().use { it.body!!.string() }
        assertTrue(stored, stored.contains("plan 42 signed out"))
    }
}
