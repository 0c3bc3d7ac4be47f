package com.lorvelia.market.service

import android.app.NotificationManager
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.util.NotificationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KeepAliveServiceTest : AppTest() {
    private val app get() = TApplication.context

    /** Delivers the next start request NotificationUtils sent to the service. */
    private fun deliver(service: org.robolectric.android.controller.ServiceController<KeepAliveService>) =
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)

    @Test
    fun messagesShowAndHideOneStatusBarNotification() {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        shadowOf(app).clearStartedServices()
        val service = Robolectric.buildService(KeepAliveService::class.java).create()
        NotificationUtils.showNotification("正在录音！！！")
        deliver(service)
        NotificationUtils.showNotification("录音中断了")
        deliver(service)
        val shown = manager.allNotifications.single()
        assertEquals("录音中断了", shadowOf(shown).contentText)
        assertNotNull(manager.getNotification(1))

        NotificationUtils.showNotification(null) // no text: the keep-alive notice, in the foreground
        deliver(service)
        assertEquals("正在运行中", shadowOf(shadowOf(service.get()).lastForegroundNotification).contentText)

        NotificationUtils.hiedNotification()
        deliver(service)
        assertTrue(manager.allNotifications.isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
