/*
 * Robolectric tests of RecordUtil's per-plan recording. They cover the file location, time
 * appended across restarts, switching plans through a confirm dialog, audio focus loss and resume,
 * and uploads retried when the network returns. Each test signs in and initialises the recorder
 * first, and stops it afterwards. Messages sent to KeepAliveService are read from the
 * started-services queue, so the status-bar notices can be checked in order.
 */
package com.lorvelia.market.record

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.service.KeepAliveService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils

class RecordUtilTest : AppTest() {
    private val app get() = TApplication.context

    @Before
    fun initRecorder() {
        login()
        RecordUtil.init(app)
    }

    @After
    fun stopRecorder() = RecordUtil.stop()

    /**
     * Starts the plan, waits until it is really recording, then keeps it running for the given
     * number of milliseconds.
     */
    private fun record(planId: String, ms: Long) {
        RecordUtil.start(planId)
        idleUntil { RecordUtil.isRecording(planId) }
        idleFor(ms)
    }

    /** Messages the recorder sent to the status-bar service, in order. */
    private fun notices(): List<String?> = generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component?.className == KeepAliveService::class.java.name }
        .map { if (it.getIntExtra("action_type", 0) == 3) "hide" else it.getStringExtra("msg") }.toList()

    /**
     * Both wifi and mobile are set to the same state before CONNECTIVITY_ACTION is broadcast.
     * Whichever network the receiver checks, it then sees the change. DetailedState.valueOf works
     * because CONNECTED and DISCONNECTED exist in both enums.
     */
    private fun network(state: NetworkInfo.State) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE))
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), type, 0, true, state))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun networkRegainUploadsWaitingRecording() {
        record("9005", 1100)
        RecordUtil.stop()
        // left waiting for upload, as a previous run stored it
        TSDKSPUtils.getInstance(RecordUtil.getUserKey("record_list")).put("9005", RecordState.UPLOAD_UP.ordinal)
        RecordUtil.clearAppendMap()
        // The upload is seen as done once the server's "plans" records hold a recordingPathMap
        // path under visitRecord/.
        val bound = { server.records("plans").contains("\"recordingPathMap\":{\"path\":\"visitRecord/") }
        assertFalse(bound())
        network(NetworkInfo.State.DISCONNECTED)
        // While the network is down, 300 ms pass with no upload.
        idleFor(300)
        assertFalse(bound())
        network(NetworkInfo.State.CONNECTED)
        idleUntil { bound() }
        // uploaded once: a later regain leaves it as it is
        val url = RecordUtil.getUploadUrl("9005")
        network(NetworkInfo.State.DISCONNECTED)
        network(NetworkInfo.State.CONNECTED)
        idleFor(1500)
        // An unchanged upload URL shows the second regain did not upload again.
        assertEquals(url, RecordUtil.getUploadUrl("9005"))
    }

    @Test
    fun recordsToPlanFileAndAppendsOnRestart() {
        record("9001", 1200)
        assertEquals(RecordState.START.ordinal, RecordUtil.getRecordState("9001"))
        RecordUtil.stop()
        idleFor(100)
        val file = RecordUtil.getRecordFile("9001")!!
        // The file for a plan lives in the app's cache directory under record/<planId>.mp3.
        assertTrue(file.path, file.path.endsWith("/${app.cacheDir.name}/record/9001.mp3"))
        assertEquals(RecordState.STOP.ordinal, RecordUtil.getRecordState("9001"))
        // Reading the notices drains the queue: one notice while recording and a hide at stop.
        assertEquals(listOf("正在录音！！！", "hide"), notices())
        val first = RecordUtil.getRecorderTime("9001")
        // 1200 ms of recording must count as at least 1, and the second session must add at least
        // 1 more to the same plan.
        assertTrue(first >= 1)
        record("9001", 1200)
        RecordUtil.stop()
        idleFor(100)
        assertTrue(RecordUtil.getRecorderTime("9001") >= first + 1)
    }

    @Test
    fun switchingPlansAsksThenStopsOldAndStartsNew() {
        // A running activity is needed so the switch confirmation dialog has somewhere to show.
        Robolectric.buildActivity(Activity::class.java).setup()
        record("9002", 100)
        RecordUtil.start("9003")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否结束上一个录音，开始当前新的录音", dialog.findViewById<TextView>(R.id.tv_title).text)
        // The old plan keeps recording until the dialog is confirmed.
        assertTrue(RecordUtil.isRecording("9002"))
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        idleUntil { RecordUtil.isRecording("9003") }
        assertEquals(RecordState.STOP.ordinal, RecordUtil.getRecordState("9002"))
        assertTrue(RecordUtil.checkRecordFileExists("9002"))
    }

    @Test
    fun focusLossStopsAndForegroundResumes() {
        Robolectric.buildActivity(Activity::class.java).setup()
        record("9004", 100)
        // The focus checker is a private static field, reached by reflection so its listener can
        // be called directly.
        val field = RecordUtil::class.java.getDeclaredField("audioManagerService").apply { isAccessible = true }
        val focus = field.get(null) as AudioManagerCheckService
        // Calling the listener directly stands in for the system taking focus for a while.
        focus.focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(RecordUtil.isRecording())
        assertEquals(RecordState.LOSS_STOP.ordinal, RecordUtil.getRecordState("9004"))
        assertTrue(notices().contains("系统占用，录音中断。需要回到橙果销售恢复录音，点击打开~"))
        // Coming back to the foreground resumes the plan that lost focus within 2200 ms.
        RecordUtil.onResume(true)
        idleFor(2200)
        assertTrue(RecordUtil.isRecording("9004"))
        // a finished recording gives focus back, so later playback elsewhere does not reach it
        RecordUtil.stop()
        assertEquals(focus.focusChangeListener, shadowOf(focus.audioManager).lastAbandonedAudioFocusListener)
    }
}
