/*
 * Checks that a recording upload resubmits only a cached meeting form that is waiting for its
 * recording. form() builds a MeetingConfigModel and stores its JSON in the UNIVERSAL_REQUEST
 * preferences under the model's requestCacheId, and submitted() reads back what the server
 * received. The test first broadcasts an upload for a form that is not waiting. It then records,
 * uploads, and expects the waiting form to be sent carrying the recording's URL.
 */
package com.lorvelia.market.upload

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.record.MUploadRecord
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UploadRecordBroadcastReceiverTest : AppTest() {
    /**
     * The model is cached inside apply, so the stored JSON already holds configId,
     * waitingForCommit and the single process entry with taskSubType 2.
     */
    private fun form(configId: Int, waiting: Boolean) = MeetingConfigModel().apply {
        this.configId = configId
        taskName = "复盘会$configId"
        waitingForCommit = waiting
        dayProcessRelateVOList = listOf(MeetingConfigModel.DayProcessRelateVO().apply { taskSubType = 2 })
        TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").putString(requestCacheId, Gson().toJson(this))
    }

    /**
     * Returns each submission's dayProcessRelateItem object in the server's order, so last() in
     * the test picks the newest one for a config.
     */
    private fun submitted() = JsonParser.parseString(server.records("submissions")).asJsonArray
        .map { it.asJsonObject["dayProcessRelateItem"].asJsonObject }

    @Test
    fun uploadedRecordingResubmitsWaitingForm() {
        login()
        form(82, false)
        TApplication.localBroadcastManager.sendBroadcast(Intent("com.lorvelia.market.record.UPLOAD_RECORD_BROADCAST")
            .putExtra("UPLOAD_RECORD_PLAN_ID", "meeting_record_82").putExtra("UPLOAD_RECORD_CONFIG_ID", 82))
        idleFor(1500) // a form not waiting for its recording stays unsent
        assertTrue(submitted().none { it["configId"].asInt == 82 })

        RecordUtil.init(TApplication.context)
        val planId = "meeting_record_81"
        RecordUtil.start(planId)
        idleUntil { RecordUtil.isRecording(planId) }
        // The recording runs for a little over one second, so the file has content to upload.
        idleFor(1100)
        RecordUtil.stop()
        form(81, true)
        var result: Pair<Boolean, String>? = null
        MUploadRecord().addUploadRecordUniversalTask(planId, 0, 81) { ok, url -> result = ok to url }
        idleUntil(8000) { submitted().any { it["configId"].asInt == 81 } }
        assertTrue(result!!.first)
        val item = submitted().last { it["configId"].asInt == 81 }
        // The URL passed to the callback must be the first content entry of the first process item
        // in the resubmitted form.
        assertEquals(result!!.second, item["dayProcessRelateVOList"].asJsonArray[0].asJsonObject["contentList"].asJsonArray[0].asString)
        assertTrue(result!!.second.startsWith("visitRecord/"))
    }
}
