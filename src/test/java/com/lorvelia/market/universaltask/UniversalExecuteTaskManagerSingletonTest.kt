/*
 * Tests the task queue singleton. Added tasks run one at a time in the order given. A
 * RequestDataTask reads its cached MeetingConfigModel from the "UNIVERSAL_REQUEST" store, submits
 * it to the test server and drops it on success. A picture that fails to upload leaves the cached
 * request unchanged and nothing submitted.
 */
package com.lorvelia.market.universaltask

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.base.BaseUniversalExecuteTask
import com.lorvelia.market.common.RequestDataTask
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Collections
import java.util.LinkedList

class UniversalExecuteTaskManagerSingletonTest : AppTest() {
    /**
     * The list is synchronized because the probes append to it while the test reads it.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Each probe logs a start and an end 300 ms apart, so tasks that overlapped would interleave
     * their entries.
     */
    private inner class Probe(val name: String) : BaseUniversalExecuteTask() {
        override fun run() {
            events += "$name start"
            Thread.sleep(300)
            events += "$name end"
        }
    }

    @Test
    fun queuedTasksRunOneAtATimeInOrder() {
        login()
        val model = MeetingConfigModel().apply {
            configId = 71
            taskName = "晨会"
            dayProcessRelateVOList = listOf(MeetingConfigModel.DayProcessRelateVO().apply {
                taskSubType = 3
                contentList = listOf("总结")
            })
        }
        val store = TSDKSPUtils.getInstance("UNIVERSAL_REQUEST")
        store.putString(model.requestCacheId, Gson().toJson(model))
        UniversalExecuteTaskManagerSingleton.addTask(Probe("a"))
        UniversalExecuteTaskManagerSingleton.addTask(RequestDataTask(null, "71"))
        UniversalExecuteTaskManagerSingleton.addTask(Probe("b"))
        // The config id is marked as in progress as soon as its task is added, and it is cleared
        // after the submit.
        assertTrue(UniversalExecuteTaskManagerSingleton.processConfigIdSet.contains("71"))

        idleUntil(8000) { store.getString("71") == "" } // removed once the submit succeeded
        val submitted = JsonParser.parseString(server.records("submissions")).asJsonArray
            .map { it.asJsonObject["dayProcessRelateItem"].asJsonObject }
        assertTrue(submitted.any { it["configId"].asInt == 71 })
        assertFalse(UniversalExecuteTaskManagerSingleton.processConfigIdSet.contains("71"))
        idleUntil { events.size == 4 }
        // b starts only after a ends, which shows the queue ran the tasks one at a time in order.
        assertEquals(listOf("a start", "a end", "b start", "b end"), events)
    }

    @Test
    fun aPictureThatFailsToUploadKeepsTheRequestUnsent() {
        login()
        val taken = File(TApplication.context.cacheDir, "taken.jpg").apply { writeBytes(ByteArray(64)) }
        val model = MeetingConfigModel().apply {
            configId = 72
            taskName = "晨会"
            dayProcessRelateVOList = listOf(MeetingConfigModel.DayProcessRelateVO().apply {
                taskSubType = 1
                // One real 64-byte file and one path with no file behind it, so one picture upload
                // must fail.
                pictureList = LinkedList(listOf(taken, File(taken.parent, "gone.jpg"))
                    .map { PicutureModel().apply { localPath = it.path } })
            })
        }
        val store = TSDKSPUtils.getInstance("UNIVERSAL_REQUEST")
        store.putString(model.requestCacheId, Gson().toJson(model))
        var ok: Boolean? = null
        // The callback receives the task's overall result.
        UniversalExecuteTaskManagerSingleton.addTask(RequestDataTask(null, "72") { ok = it })
        idleUntil(8000) { ok != null }
        assertEquals(false, ok)
        // The cached JSON is left exactly as stored, so the request can be sent later.
        assertEquals(Gson().toJson(model), store.getString(model.requestCacheId))
        assertFalse(server.records("submissions").contains("\"configId\":72"))
    }
}
