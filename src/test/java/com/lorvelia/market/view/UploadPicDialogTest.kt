/*
 * Checks UploadPicDialog, which uploads LocalMedia files and reports one result through a
 * callback; the tests collect these as value and type in results. The album test expects a summary
 * AlertDialog counting one success and one failure. Only after its positive button does the
 * callback get a JSON array of URLs whose stored bytes match the photo. Cancelled dialogs produce
 * nothing, and the camera path returns a single URL of a changed image of the same size.
 */
package com.lorvelia.market.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import java.io.File
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class UploadPicDialogTest : AppTest() {
    private val results = mutableListOf<Pair<String, String>>()
    private fun got(value: String, type: String) { results += value to type }

    /**
     * All three paths point at the same file, so whichever one the dialog reads, it gets this
     * file.
     */
    private fun media(file: File) = LocalMedia().apply { path = file.path; compressPath = file.path; realPath = file.path }

    private fun fetch(url: String): ByteArray =
        TSDKHttpEngine.getClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun albumUploadCountsSuccessesAndFailuresAndTheStoredFileFetchesBack() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // The album path must upload these bytes unchanged, because the fetch below compares them
        // byte for byte.
        val photo = File(activity.cacheDir, "a.jpg").apply { writeBytes(ByteArray(20000) { (it * 7).toByte() }) }
        // This file is never written, so its upload fails and counts once as a failure.
        val missing = File(activity.cacheDir, "gone.jpg")
        UploadPicDialog(activity, listOf(media(photo), media(missing)), false, ::got).show()
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val summary = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("上传结果\n成功数：1\n失败数：1", org.robolectric.Shadows.shadowOf(summary).message.toString())
        // No callback arrives before the summary is confirmed.
        assertTrue(results.isEmpty())
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { results.isNotEmpty() }
        // The value is a JSON array of URLs, and only the successful file appears in it, so it
        // holds one entry.
        val urls = Gson().fromJson(results.single().first, Array<String>::class.java)
        assertEquals("urlAlbum", results.single().second)
        assertEquals(1, urls.size)
        assertArrayEquals(photo.readBytes(), fetch(urls[0]))
    }

    @Test
    fun cancelledUploadsShowNoSummaryAndReturnNothing() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val photo = File(activity.cacheDir, "a.jpg").apply { writeBytes(ByteArray(20000) { (it * 7).toByte() }) }
        // The album dialog is stopped by its cancel button and the camera dialog by cancel().
        // After 5 s neither has produced a summary or a result.
        UploadPicDialog(activity, listOf(media(photo)), false, ::got).apply { show() }.findViewById<View>(R.id.btn_cancel).performClick()
        UploadPicDialog(activity, listOf(media(photo)), true, ::got).apply { show() }.cancel() // back or a touch outside
        idleFor(5000)
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        assertTrue(results.isEmpty())
    }

    @Test
    fun cameraUploadWatermarksThePhotoAndReturnsItsUrl() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val photo = File(activity.cacheDir, "c.jpg")
        // A real 320 × 240 JPEG is written here because the camera path has to decode the image to
        // watermark it.
        photo.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        UploadPicDialog(activity, listOf(media(photo)), true, ::got).show()
        idleUntil(15000) { results.isNotEmpty() }
        assertEquals("urlCamera", results.single().second)
        val stored = fetch(results.single().first)
        // Different bytes but unchanged dimensions show the stored image was re-encoded, not
        // resized.
        assertFalse(stored.contentEquals(photo.readBytes()))
        val bitmap = BitmapFactory.decodeByteArray(stored, 0, stored.size)
        assertEquals(320, bitmap.width)
        assertEquals(240, bitmap.height)
    }
}
