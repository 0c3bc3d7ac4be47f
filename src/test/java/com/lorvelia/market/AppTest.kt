package com.lorvelia.market

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import java.time.Duration
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.luck.picture.lib.tools.DoubleUtils
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Starts the backend stand-in for each test and points the SDK's setting at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // the picture selector ignores a call within 800 ms of the last, across tests too
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        server = StubServer.start(0)
        System.setProperty("tsdk.server", server.baseUrl())
    }

    @After
    fun stopServer() {
        // queued submits and replies in flight finish while the server is up, so none lands in the next test
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end && (UniversalExecuteTaskManagerSingleton.getTaskList().isNotEmpty()
                    || UniversalExecuteTaskManagerSingleton.processConfigIdSet.isNotEmpty())) idleFor(50)
        idleFor(200)
        server.stop()
    }

    /**
     * Runs the main looper until [done] holds (network replies arrive on OkHttp's threads); the app's clock moves
     * 10 ms a pass, and the wait gives up once both [timeoutMs] of real time and of the app's time have passed.
     */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        var waited = 0L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end || waited < timeoutMs)
            idleFor(10)
            waited += 10
        }
    }

    /** Moves the app's clock by [ms], 10 ms a pass, letting real time pass too for replies from other threads. */
    fun idleFor(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(10, left)))
            left -= 10
            Thread.sleep(10)
        }
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Logs in as the seed data's user, through the repository the login screen uses. */
    fun login() {
        var done = false
        TRemoteRepository.login(ACCOUNT, PASSWORD, object : ReqCallback<String>() {
            override fun onSuccess(bean: String) { done = true }
            override fun onError(error: Error?) { throw AssertionError(error?.errorMsg) }
        })
        idleUntil { done }
    }

    fun <T : Activity> start(controller: ActivityController<T>): T {
        controller.setup()
        idleFor(200)
        return controller.get()
    }

    fun <T : Activity> launch(cls: Class<T>): T = start(Robolectric.buildActivity(cls))

    /** Grants both location permissions, which the map screens need. */
    fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Taps the map just above the point, where a marker standing on it is drawn. */
    fun tap(map: MapView, at: LatLng) {
        val p = map.map.projection.toScreenLocation(at)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x.toFloat(), p.y - 4f, 0))
        }
        idleFor(50)
    }

    companion object {
        const val ACCOUNT = "13800000000"
        const val PASSWORD = "123456"
    }
}
