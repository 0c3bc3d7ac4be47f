/*
 * Uploads a small PNG through TRemoteRepository, then loads its URL with TSDKImageLoader into an
 * ImageView. That load must report progress ending at 100 and no error. The same URL with a suffix
 * must report an error and no drawable. Events records what the TSDKDrawableRequestListener
 * receives, and each wait ends on either onReady or onError.
 */
package com.lorvelia.supreme.sdk.imageloader

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.lorvelia.market.AppTest
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.imageloader.core.TSDKLoaderCacherStrategy
import com.lorvelia.supreme.sdk.imageloader.listener.TSDKDrawableRequestListener
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp
import com.lorvelia.supreme.sdk.upload.UploadResponse
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class TSDKImageLoaderTest : AppTest() {
    /**
     * error becomes an empty string when the message is null, so a non-null error always means
     * onError ran.
     */
    private class Events : TSDKDrawableRequestListener {
        val progress = mutableListOf<Int>()
        var ready: Drawable? = null
        var error: String? = null
        override fun onLoading(p: Int) { progress += p }
        override fun onReady(d: Drawable?) { ready = d }
        override fun onError(msg: String?) { error = msg ?: "" }
    }

    @Test
    fun anUploadedPictureLoadsThroughTheSdkClientAndAMissingOneReportsAnError() {
        // Glide.tearDown drops any Glide instance left by earlier tests, so this test builds a
        // fresh one.
        Glide.tearDown()
        val activity = start(Robolectric.buildActivity(FragmentActivity::class.java))
        val png = File(activity.cacheDir, "pic.png")
        // The JVM's ImageIO writes a real 8 × 6 PNG file to upload.
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png)
        var url: String? = null
        TRemoteRepository.newUploadFile(activity, png.path, object : OnUploadCallbackImp() {
            override fun onUploadResponse(r: UploadResponse?, files: MutableList<File>?, urls: MutableList<String>?, keys: MutableList<String>?) {
                // Only the first returned URL is kept.
                url = urls?.firstOrNull()
            }
        })
        idleUntil { url != null }

        fun load(u: String) = Events().also {
            val view = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(40, 30) }
            // The chain of TInstallPermissionRationalDialog.
            TSDKImageLoader.with(activity).load(u).diskCacheStrategy(TSDKLoaderCacherStrategy.NONE).loaderListener(it).into(view)
        }
        val picture = load(url!!)
        idleUntil { picture.ready != null || picture.error != null }
        assertNull(picture.error)
        // A complete load ends with progress 100.
        assertEquals(100, picture.progress.last())

        // Appending -missing gives a URL the server does not have.
        val missing = load(url + "-missing")
        idleUntil { missing.ready != null || missing.error != null }
        assertNotNull(missing.error)
        assertNull(missing.ready)
    }
}
