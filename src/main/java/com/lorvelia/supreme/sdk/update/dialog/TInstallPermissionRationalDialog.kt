/*
 * Non-cancelable dialog that asks the user to grant permission to install apps. It shows fixed
 * texts that include the app name, loads a guide image from a URL into the header, and passes the
 * button choice to the listener before dismissing. Views are bound in onCreate, then the window is
 * centred and sized from the screen width.
 */
package com.lorvelia.supreme.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader
import com.lorvelia.supreme.sdk.imageloader.core.TSDKLoaderCacherStrategy
import com.lorvelia.supreme.sdk.imageloader.listener.TSDKDrawableRequestListener
import com.lorvelia.supreme.sdk.update.R
import com.lorvelia.supreme.sdk.update.databinding.TPermissionRationalDialogLayoutBinding

class TInstallPermissionRationalDialog(
    context: Context,
    private val bgInstallGuideUrl: String?,
    private val onPermissionCheckListener: OnPermissionCheckListener?
) : Dialog(context) {

    interface OnPermissionCheckListener {

        fun onConfirmed()

        fun onCancel()

    }

    private lateinit var binding: TPermissionRationalDialogLayoutBinding

    init {
        // Back press and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TPermissionRationalDialogLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val ivHeader = binding.ivHeader
        val appName = getAppName(context)
        binding.tvTitle.text = "立即开启应用授权"
        // The description embeds the name from getAppName, which may be the fallback name.
        binding.tvDes.text = "${appName}请求安装应用权限，请点击并开启权限。"
        binding.positiveBtn.text = "去授权"
        // Both buttons notify the listener first and dismiss afterwards. With a null listener they
        // only dismiss.
        binding.positiveBtn.setOnClickListener {
            onPermissionCheckListener?.onConfirmed()
            dismiss()
        }
        binding.negativeBtn.setOnClickListener {
            onPermissionCheckListener?.onCancel()
            dismiss()
        }
        // Disk caching is turned off for the guide image. onReady sets the drawable on the header
        // in addition to into(ivHeader), while loading progress and errors are only logged.
        TSDKImageLoader.with(context)
            .load(bgInstallGuideUrl)
            .diskCacheStrategy(TSDKLoaderCacherStrategy.NONE)
            .loaderListener(object : TSDKDrawableRequestListener {
                override fun onLoading(progress: Int) {
                    Log.e("TSDKImageLoader", "progress: $progress")
                }

                override fun onReady(resource: Drawable?) {
                    Log.e("TSDKImageLoader", "resource: $resource")
                    ivHeader.setImageDrawable(resource)
                }

                override fun onError(msg: String?) {
                    Log.e("TSDKImageLoader", "msg: $msg")
                }

            })
            .into(ivHeader)
        setupWindow()
    }

    private fun setupWindow() {
        val screenHeight = context.resources.displayMetrics.heightPixels
        val screenWith = context.resources.displayMetrics.widthPixels
        window?.let {
            val windowLayoutParams = it.attributes
            it.setGravity(Gravity.CENTER)
            // Width is 85% of the screen width, truncated to an integer: a 1080 px wide screen
            // gives 918 px.
            windowLayoutParams.width = (screenWith * 0.85).toInt()
            it.attributes = windowLayoutParams
            // Replaces the window background with a rounded white drawable so the content sits on
            // rounded corners.
            it.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corner_12_white))
        }
    }

    // Falls back to a fixed name when the label resource cannot be read
    @Synchronized
    fun getAppName(context: Context): String {
        try {
            // labelRes is 0 when the label is a plain string rather than a resource. In that case
            // getString throws, and the catch returns the fallback name.
            val labelRes = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.labelRes
            return context.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            return "示例APP"
        }
    }

}
