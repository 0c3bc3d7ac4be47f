/*
 * Exercises the TMp3Recorder singleton. A start records into filesDir/record/<id>/<id>.mp3 while
 * TMp3RecordService runs, a second start is ignored while one is active, and the maximum recording
 * time stops a recording. The listener appends to a synchronized list, so appends from recorder
 * callbacks and reads by the test do not race. The recorder is shared, so the second test restores
 * the maximum in finally.
 */
package com.lorvelia.recorder.manager

import android.app.NotificationManager
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.recorder.listener.RecordListener
import com.lorvelia.recorder.service.TMp3RecordService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Collections

class TMp3RecorderTest : AppTest() {
    private val app get() = TApplication.context
    private val events = Collections.synchronizedList(mutableListOf<String>())
    private val recorder = TMp3Recorder.getInstance().apply {
        init(app)
        setRecordListener(object : RecordListener {
            override fun onStart() { events += "start" }
            override fun recoding(second: Int) { events += "tick $second" }
            override fun onStop() { events += "stop" }
            override fun onError() { events += "error" }
        })
    }

    @Test
    fun recordsIntoItsFolderUnderForegroundService() {
        shadowOf(app).clearStartedServices()
        recorder.start("m1")
        recorder.start("m2") // ignored while recording
        assertTrue(recorder.isRecording("m1"))
        assertFalse(recorder.isRecording("m2"))
        assertEquals(TMp3RecordService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A real sleep rather than idling lets about one and a half seconds of audio and two ticks
        // pass.
        Thread.sleep(1500)
        recorder.stop()
        assertFalse(recorder.isRecording("m1"))
        assertEquals(TMp3RecordService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Ticks count up from 1, one per second of recording.
        assertEquals(listOf("start", "tick 1", "tick 2"), events.take(3))
        assertEquals("stop", events.last())
        assertEquals(File(app.filesDir, "record/m1/m1.mp3"), recorder.getLastRecordFile("m1"))
        // More than 16000 bytes shows that audio data was written, not just an empty file.
        assertTrue(recorder.getLastRecordFile("m1").length() > 16000)

        // Creating the service by hand posts its notification, which is then checked by its text.
        Robolectric.buildService(TMp3RecordService::class.java).create()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("正在录音中...", shadowOf(shown).contentText)
    }

    @Test
    fun stopsItselfAtMaxRecordingTime() {
        // With a 1-second cap, the recording ends right after the first tick, within 800 ms.
        recorder.setMaxRecordingTime(1)
        try {
            recorder.start("m3")
            Thread.sleep(800)
            assertFalse(recorder.isRecording("m3"))
            assertEquals(listOf("start", "tick 1", "stop"), events.toList())
        } finally {
            // Restoring 7200 keeps the shared singleton's cap from leaking into other tests.
            recorder.setMaxRecordingTime(7200)
        }
    }
}
