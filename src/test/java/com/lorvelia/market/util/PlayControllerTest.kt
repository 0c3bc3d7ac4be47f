/*
 * Drives PlayController through the shared PlayManager on an inflated item_play_layout, with
 * Robolectric's ShadowMediaPlayer standing in for playback. The first test plays a stored relative
 * path and expects a signed URL, a moving seek bar and button text that flips on pause. The second
 * makes the first load throw an IOException and expects the next tap to load and play.
 */
package com.lorvelia.market.util

import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

class PlayControllerTest : AppTest() {

    @Test
    fun storedRecordingIsSignedThenPlayedWithProgress() {
        login()
        // Every data source reports a 5000 ms duration with no preparation delay, which is where
        // the seek bar max of 5000 comes from.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.item_play_layout, null)
        val id = "play-9101"
        PlayManager.getInstance().setPlayController(PlayController(root, id, "visitRecord/20260101/a9101.mp3", 5, false))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.play_root).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.layout_init_record).visibility)
        // The 5 given to the constructor shows as 00:05 before any playback starts.
        assertEquals("00:05", root.findViewById<TextView>(R.id.tv_end_time).text.toString())

        val button = root.findViewById<View>(R.id.play_state_btn)
        val text = root.findViewById<TextView>(R.id.tv_play_txt)
        button.performClick()
        idleUntil { PlayManager.getInstance().isPlaying(id) }
        // The relative path is turned into a URL carrying a Signature query parameter before it is
        // played.
        assertTrue(PlayManager.getInstance().getRealPlayUrl(id).contains("Signature="))
        idleFor(1200)
        assertEquals("暂停播放", text.text.toString())
        val bar = root.findViewById<SeekBar>(R.id.seek_bar)
        assertEquals(5000, bar.max)
        // After about 1200 ms of playback, progress has moved past the 1000 ms mark.
        assertTrue(bar.progress >= 1000)

        button.performClick()
        idleFor(50)
        assertFalse(PlayManager.getInstance().isPlaying(id))
        assertEquals("播放录音", text.text.toString())
        PlayManager.getInstance().stop()
    }

    @Test
    fun aRecordingThatFailedToLoadLoadsAgainOnTheNextTap() {
        val url = "https://files.example/visitRecord/20260101/a9102.mp3"
        // Loading this URL throws until the shadow's static state is reset.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), IOException("network is unreachable"))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.item_play_layout, null)
        val id = "play-9102"
        PlayManager.getInstance().setPlayController(PlayController(root, id, url, 5, false))
        val button = root.findViewById<View>(R.id.play_state_btn)
        button.performClick()
        idleFor(50)
        assertFalse(PlayManager.getInstance().isPlaying(id))

        ShadowMediaPlayer.resetStaticState() // the network is back
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        button.performClick()
        idleUntil { PlayManager.getInstance().isPlaying(id) }
        // Stopping here keeps the shared PlayManager from still playing when later tests start.
        PlayManager.getInstance().stop()
    }
}
