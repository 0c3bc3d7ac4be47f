/*
 * Checks how TRemoteRepository replies reach TReqCallback and TReqListCallback. Status 200 yields
 * the parsed model, and an expired ticket yields a 401 Error whose toast drops the server's
 * prefix. A list reply gives rows and a total, and a refused connection reaches onError with code
 * -1. depackArrayParams is also checked to return the whole result object when it has no rows.
 */
package com.lorvelia.supreme.sdk.net

import com.lorvelia.market.AppTest
import com.lorvelia.market.model.PlanModel
import com.lorvelia.market.model.TUpdateInfo
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TFileParams
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.repository.base.TReqParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File

class TSDKHttpEngineTest : AppTest() {
    @Test
    fun status200GivesTheModelAndAFailureGivesItsMessageWithoutTheServerPrefix() {
        login()
        server.setUpgrade("9.9.9", 1, -1, -1, null, "r")
        var info: TUpdateInfo? = null
        TRemoteRepository.checkForUpdate(true, object : TReqCallback<TUpdateInfo>() {
            override fun onSuccess(result: TUpdateInfo?) { info = result }
        })
        idleUntil { info != null }
        assertEquals("9.9.9", info!!.version)
        assertEquals(1, info!!.updateStatus)

        // Setting the cached user's ticket to a value the server rejects makes the next request
        // fail with 401.
        TCacheRepository.user!!.ticket = "expired"
        idleFor(3000) // the toast helper shows one message in 3 s at most
        var error: Error? = null
        TRemoteRepository.checkForUpdate(true, object : TReqCallback<TUpdateInfo>() {
            override fun onSuccess(result: TUpdateInfo?) = fail("expired ticket accepted")
            override fun onError(e: Error?) {
                error = e
                // The base onError receives the message behind an "unknown error in server|||"
                // prefix, and the toast checked below shows only the text after the separator.
                super.onError(Error(e!!.code, "unknown error in server|||" + e.errorMsg))
            }
        })
        idleUntil { error != null }
        assertEquals(401, error!!.code)
        assertEquals("登录已失效，请重新登录", latestToast())
    }

    @Test
    fun listRepliesGiveRowsAndTotalAndANetworkFailureReachesOnError() {
        login()
        var rows: List<PlanModel>? = null
        var total = -1
        var error: Error? = null
        val callback = object : TReqListCallback<List<PlanModel>>() {
            override fun onSuccess(result: List<PlanModel>?, count: Int) { rows = result; total = count }
            override fun onError(e: Error?) { error = e }
        }
        TRemoteRepository.getPlanList(System.currentTimeMillis(), callback)
        idleUntil { rows != null }
        // total comes from the reply's count and must match the number of rows returned.
        assertEquals(5, total) // today's seeded plans
        assertEquals(5, rows!!.size)
        // a result without rows is read whole
        val noRows = """{"status":200,"result":{"total":1}}"""
        // Both parameter types return the result object itself when the reply has no rows key.
        assertEquals("""{"total":1}""", TReqParams.Builder().build().depackArrayParams(noRows))
        assertEquals("""{"total":1}""", TFileParams(null, mapOf(), File("tlog.xlog")).depackArrayParams(noRows))

        // Nothing is expected to listen on port 1 of localhost, so the request fails before any
        // HTTP status arrives.
        System.setProperty("tsdk.server", "http://127.0.0.1:1")
        rows = null
        TRemoteRepository.getPlanList(System.currentTimeMillis(), callback)
        idleUntil { error != null }
        // The network failure arrives with code -1, and onSuccess is never called, so rows stays
        // null.
        assertEquals(-1, error!!.code)
        assertTrue(rows == null)
    }
}
