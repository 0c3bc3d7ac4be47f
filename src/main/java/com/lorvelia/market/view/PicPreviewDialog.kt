/*
 * Builds the whole preview in init: an image view that fills the black full-screen window, filled
 * by Glide from a single path string.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorvelia.market.model.PicutureModel

/**
 * Full-screen preview of one picture: the local file when there is one, otherwise the remote
 * url. A tap closes it.
 */
class PicPreviewDialog(context: Context, model: PicutureModel) :
    Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    init {
        val imageView = ImageView(context)
        // FIT_CENTER shows the whole picture at its own aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { dismiss() }
        setContentView(
            imageView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        // A null or empty local path falls back to the remote path, and Glide loads whichever
        // string results.
        val path = if (!TextUtils.isEmpty(model.localPath)) model.localPath else model.remotePath
        Glide.with(context).load(path).into(imageView)
    }
}
