/*
 * Checks that ApiTest().createPlan() sends a plan timed six minutes ahead with fixed customer,
 * owner and address values. created() picks the first recorded plan whose id is above 9009, and
 * the test waits until that plan's state reaches 1.
 */
package com.lorvelia.market.util

import com.google.gson.JsonParser
import com.lorvelia.market.AppTest
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiTestTest : AppTest() {

    @Test
    fun createsAPlanSixMinutesAheadThenSignsInToIt() {
        login()
        val now = System.currentTimeMillis() / 1000
        ApiTest().createPlan()
        fun created() = JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt > 9009 }
        idleUntil { created()?.get("state")?.asInt == 1 }
        val plan = created()!!
        // Six minutes is 360 s, and the range 359..362 allows for seconds passing between reading
        // now and creating the plan.
        assertTrue(plan["planTime"].asLong - now in 359..362)
        assertEquals(531089, plan["customerId"].asInt)
        assertEquals(10001, plan["ownerUserId"].asInt)
        assertEquals("示例省示例市示例区示例街道示例路", plan["arriveAddress"].asString)
        // The new plan's id is also kept in the record_test_test preferences under idid.
        assertEquals(plan["id"].asString, TSDKSPUtils.getInstance("record_test_test").getString("idid"))
    }
}
