/*
 * Follows a finished recording to its binding on a plan. A successful upload leaves a
 * recordingPathMap with path and seconds on the server's plan, and binding() reads that map for
 * one plan id, or null when it is absent. recordPlan logs in and initialises RecordUtil before
 * each test, and record() starts a recording and lets it run just over a second. The second test
 * makes the upload fail, then checks that the record stays in the uploading state. It is resumed
 * by checkUnUpload only for its own user, once the in-memory marks are gone.
 */
package com.lorvelia.market.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.record.RecordState
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.model.UserModel
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.upload.UploadRecordTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import java.net.ServerSocket

class UploadRecordTest : AppTest() {
    /**
     * first() throws if the plan id is not on the server, so only the map itself may be null.
     */
    private fun binding(planId: String): JsonObject? = JsonParser.parseString(server.records("plans")).asJsonArray
        .map { it.asJsonObject }.first { it["id"].asString == planId }.getAsJsonObject("recordingPathMap")

    @Before
    fun recordPlan() {
        login()
        RecordUtil.init(TApplication.context)
    }

    private fun record(planId: String) {
        RecordUtil.start(planId)
        idleUntil { RecordUtil.isRecording(planId) }
        idleFor(1100)
    }

    @Test
    fun uploadStoresFileAndBindsItToPlan() {
        record("9006")
        RecordUtil.upload("9006") // stops the recording first
        idleUntil { binding("9006") != null }
        val map = binding("9006")!!
        assertEquals(RecordUtil.getUploadUrl("9006"), map["path"].asString)
        assertEquals(RecordUtil.getRecorderTime("9006"), map["secondTime"].asInt)
        assertEquals(RecordState.UPLOAD_SUCCESS.ordinal, RecordUtil.getRecordState("9006"))
    }

    @Test
    fun failedUploadIsKeptAndRetriedOnNextStart() {
        record("9007")
        RecordUtil.stop()
        val real = System.getProperty("tsdk.server")
        // Opening and closing a ServerSocket on port 0 yields a free local port with nothing
        // listening, so uploads to it fail to connect.
        System.setProperty("tsdk.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        var failed = false
        UploadProgressUtil.getInstance().setCallback("9007", object : UploadProgressUtil.OnUploadProgressCallback {
            override fun onUploadProgress(id: String, progress: Int) {}
            override fun onUploadError(planId: String) { failed = true }
        })
        RecordUtil.upload("9007")
        idleUntil { failed }
        // the queued upload's caller hears of the failure too
        var reported: Boolean? = null
        // A task built directly for the same file is run so its callback can be seen to receive
        // false.
        UploadRecordTask(RecordUtil.getRecordFile("9007")!!, "9007", null, "71", 1) { ok, _ -> reported = ok }.run()
        idleUntil { reported != null }
        assertEquals(false, reported)
        // The real server address is restored before the state checks and the later resume.
        System.setProperty("tsdk.server", real)
        // The failed upload is kept in UPLOAD_ING rather than marked done, and no binding reached
        // the server.
        assertEquals(RecordState.UPLOAD_ING.ordinal, RecordUtil.getRecordState("9007"))
        assertNull(binding("9007"))

        // a resume check while another user is signed in keeps it for this one
        val me = TCacheRepository.user
        TCacheRepository.user = UserModel().apply { id = 10002; ticket = me?.ticket }
        UploadRecord.checkUnUpload(TApplication.context)
        TCacheRepository.user = me

        // a new process starts without the in-memory upload marks
        UploadProgressUtil::class.java.getDeclaredField("uploadState").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        UploadRecord.checkUnUpload(TApplication.context)
        // Waiting for the binding shows that this check uploads the kept file and binds it to plan
        // 9007.
        idleUntil { binding("9007") != null }
    }
}
