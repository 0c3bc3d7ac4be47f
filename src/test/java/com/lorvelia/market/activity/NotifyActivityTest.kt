/*
 * Follows notices through two sessions. With the Notify flag cleared, the main web screen starts
 * the notice screen only once per session. The text notice stays unread while open, even after
 * back is pressed. Its detail button opens its page, and once the screen is destroyed the server
 * reports the next notice as unread. The next session shows that picture notice, whose image opens
 * its own page.
 */
package com.lorvelia.market.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.QueryBoundModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotifyActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Queries the server with 10001 and returns the unread notice's id, or 0 when the result or
     * its id is null. It drives the looper until the callback has set the value.
     */
    private fun unreadNoticeId(): Int {
        var id: Int? = null
        TRemoteRepository.saleAppQueryBound(10001, object : ReqCallback<QueryBoundModel>() {
            override fun onSuccess(result: QueryBoundModel?) { id = result?.id ?: 0 }
        })
        idleUntil { id != null }
        return id!!
    }

    @Test
    fun unreadNoticeOpensOnceLinksToItsPageAndIsReadAfterClosing() {
        login()
        TApplication.context.Notify = false // as after the login screen
        launch(WebActivity::class.java)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NotifyActivity::class.java.name, intent.component?.className)
        launch(WebActivity::class.java) // the check runs once per session
        idleFor(300)
        assertNull(shadowOf(app).nextStartedActivity)

        val controller = Robolectric.buildActivity(NotifyActivity::class.java, intent)
        val notice = start(controller)
        assertEquals("系统升级通知", notice.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(notice.findViewById<TextView>(R.id.tv_content).text.startsWith("本周六 22:00-24:00 系统维护"))
        assertEquals(View.GONE, notice.findViewById<View>(R.id.iv_pic).visibility)
        // Back does not finish the screen, so the notice can only be left through its button.
        notice.onBackPressed()
        assertFalse(notice.isFinishing)
        assertEquals(301, unreadNoticeId()) // not read while open

        notice.findViewById<View>(R.id.btn_detail).performClick()
        assertTrue(notice.isFinishing)
        val page: Intent = shadowOf(notice).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertEquals("https://saler.example/notice?id=301", page.getStringExtra("flag_load_url_host"))
        // Drives the screen through destroy, then polls the server until 302 is the unread notice,
        // which shows that 301 now counts as read.
        controller.pause().stop().destroy()
        idleUntil { unreadNoticeId() == 302 }

        TApplication.context.Notify = false // the next session shows the picture notice, loaded from its URL
        launch(WebActivity::class.java)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val picture = start(Robolectric.buildActivity(NotifyActivity::class.java, shadowOf(app).nextStartedActivity))
        // The picture notice hides the text block. Its image is loaded asynchronously, hence the
        // wait for a drawable.
        assertEquals(View.GONE, picture.findViewById<View>(R.id.rl_txt).visibility)
        val image = picture.findViewById<ImageView>(R.id.iv_pic)
        idleUntil { image.drawable != null }
        // Here the image itself, not a detail button, opens the notice's page URL.
        image.performClick()
        assertEquals("https://saler.example/notice?id=302", shadowOf(picture).nextStartedActivity.getStringExtra("flag_load_url_host"))
    }
}
