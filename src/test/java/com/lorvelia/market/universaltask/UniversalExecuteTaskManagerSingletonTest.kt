package com.lorvelia.market.universaltask

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.market.base.BaseUniversalExecuteTask
import com.lorvelia.market.common.RequestDataTask
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Collections

class UniversalExecuteTaskManagerSingletonTest : AppTest() {
    private val events = Collections.synchronizedList(mutableListOf<String>())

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
        assertTrue(UniversalExecuteTaskManagerSingleton.processConfigIdSet.contains("71"))

        idleUntil(8000) { store.getString("71") == "" } // removed once the submit succeeded
        val submitted = JsonParser.parseString(server.records("submissions")).asJsonArray
            .map { it.asJsonObject["dayProcessRelateItem"].asJsonObject }
        assertTrue(submitted.any { it["configId"].asInt == 71 })
        assertFalse(UniversalExecuteTaskManagerSingleton.processConfigIdSet.contains("71"))
        idleUntil { events.size == 4 }
        assertEquals(listOf("a start", "a end", "b start", "b end"), events)
    }
}
