/*
 * Opens the data-module form with a json extra and presses submit once its items are shown. It
 * then checks that the single submission's dayProcessRelateItem takes configId from the intent and
 * dateType, datePeriod and decId from the json's data.params.
 */
package com.lorvelia.market.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class TaskActivity2Test : AppTest() {

    @Test
    fun dataModuleFormSubmitsWithTheParamsOfItsJson() {
        login()
        val json = """{"data":{"params":{"moduleName":"日报","decId":531089,"dateType":2,"datePeriod":1797350400000}}}"""
        val activity = start(Robolectric.buildActivity(TaskActivity2::class.java, Intent(RuntimeEnvironment.getApplication(), TaskActivity2::class.java)
            .putExtra("configId", 141222).putExtra("json", json)))
        // Items are added to ll_content only after loading, so submit waits until at least one
        // exists.
        idleUntil { activity.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }
        press(activity.findViewById<View>(R.id.btn_submit))
        idleUntil(15000) { submissions().isNotEmpty() }
        val item = submissions().single()["dayProcessRelateItem"].asJsonObject
        // Each assertion passes the whole item as its message, so a failure shows every field.
        assertEquals(item.toString(), 141222, item["configId"].asInt)
        assertEquals(item.toString(), 2, item["dateType"].asInt)
        assertEquals(item.toString(), 1797350400000L, item["datePeriod"].asLong)
        assertEquals(item.toString(), 531089, item["decId"].asInt)
        idleUntil { latestToast() == "项目联系人提交成功" }
    }
}
