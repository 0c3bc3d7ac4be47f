/*
 * Creates the floating-window service with overlay drawing allowed. It checks through the window
 * manager's shadow that exactly one view is added, that ACTION_FLOATING hides or shows it by
 * isHidden, and that destroy removes it.
 */
package com.lorvelia.market.activity

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorvelia.market.AppTest
import com.lorvelia.market.TApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowSettings

class ViewServiceTest : AppTest() {

    @Test
    fun floatingWindowFollowsItsBroadcast() {
        ShadowSettings.setCanDrawOverlays(true)
        val service = Robolectric.buildService(ViewService::class.java).create()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java))
        val window = windows.views.single()
        val local = LocalBroadcastManager.getInstance(TApplication.context)
        // sendBroadcastSync delivers before returning, so the visibility can be checked at once.
        local.sendBroadcastSync(Intent("ACTION_FLOATING").putExtra("isHidden", true))
        assertEquals(View.GONE, window.visibility)
        // With no isHidden extra the view is shown again, so a missing flag counts as false.
        local.sendBroadcastSync(Intent("ACTION_FLOATING"))
        assertEquals(View.VISIBLE, window.visibility)
        service.destroy()
        assertTrue(windows.views.isEmpty())
    }
}
