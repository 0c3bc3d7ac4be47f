/*
 * Checks that the log the service captures is what the upload sends. After logging in, the service
 * is created and started twice, and the upload goes to the stub server. The file at the path the
 * server recorded is then fetched back over plain HTTP and read.
 */
package com.lorvelia.market.activity

import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.repository.TRemoteRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LogServiceTest : AppTest() {

    @Test
    fun capturedLogIsTheFileUploadLogSends() {
        login()
        // startCommand takes the flags, then the start id, and both starts reach the same created
        // service instance.
        Robolectric.buildService(LogService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        Thread.sleep(500) // the reader thread writes its first lines
        var sent: Boolean? = null
        // The success value lands in sent and an error is rethrown; idleUntil drives the main
        // looper until a value arrives.
        TRemoteRepository.uploadLog(TApplication.context).subscribe({ sent = it }, { throw it })
        idleUntil { sent != null }
        assertTrue(sent!!)
        // single() fails unless the server recorded exactly one upload, so any other upload in
        // this test would break it.
        val log = JsonParser.parseString(server.records("logs")).asJsonArray.single().asJsonObject
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + log["path"].asString).build())
            .execute().body!!.string()
        assertTrue(body, body.startsWith("[") && body.contains("logcat"))
        assertEquals(body, 1, body.lines().count { it.contains("logcat") }) // one reader for both starts
    }
}
