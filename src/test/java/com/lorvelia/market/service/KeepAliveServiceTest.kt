/*
 * Drives KeepAliveService by hand. Each NotificationUtils call starts the service with an intent,
 * and deliver hands the next queued intent to onStartCommand. The test checks that new text
 * replaces the text of the single notification with id 1. It also checks that null text brings up
 * the foreground "正在运行中" notice, and that hiding removes every notification and stops the service.
 */
package com.lorvelia.market.service

import android.app.NotificationManager
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import com.lorvelia.market.util.NotificationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KeepAliveServiceTest : AppTest() {

    @Test
    fun messagesShowAndHideOneStatusBarNotification() {
        val app = TApplication.context
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val service = Robolectric.buildService(KeepAliveService::class.java).create()
        // Intents queued before this point are cleared, so the queue holds only those sent by the
        // calls below.
        shadowOf(app).clearStartedServices()
        fun deliver() = service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)

        NotificationUtils.showNotification("正在录音！！！")
        deliver()
        NotificationUtils.showNotification("录音中断了")
        deliver()
        assertEquals("录音中断了", shadowOf(manager.getNotification(1)).contentText)
        // The second message reuses the same notification rather than adding one.
        assertEquals(1, manager.allNotifications.size)
        NotificationUtils.showNotification(null) // no text: the keep-alive notice, in the foreground
        deliver()
        assertEquals("正在运行中", shadowOf(shadowOf(service.get()).lastForegroundNotification).contentText)
        NotificationUtils.hideNotification()
        deliver()
        assertTrue(manager.allNotifications.isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
