/*
 * Shows one photo slot: a tappable image with a delete button, both taken from an inflated layout.
 * A tap on the image reports add with the current model to the listener. A tap on delete reports
 * it and then clears the slot. setPicture decides what is shown: a camera placeholder when there
 * is no picture or no imgPath, otherwise the image from the local path or, failing that, a remote
 * image through the loader.
 */
package com.lorvelia.market.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.mirovo.tmui.widget.TMUIRadiusImageView
import com.lorvelia.market.R
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader

const val OPEN_MODE_CAMERA_ONLY = 0//只支持相机模式

const val OPEN_MODE_GALLERY_ONLY = 1//只支持相册模式

const val OPEN_MODE_CAMERA_AND_GALLERY = 2//同时支持相机和相册

class PhotoItemView : RelativeLayout {
    var model: PicutureModel? = null
    private var maxCount = 1;
    private var openMode = OPEN_MODE_CAMERA_ONLY

    var ivPhoto: TMUIRadiusImageView? = null
    var ivDelete: TMUIRadiusImageView? = null
    private var onPhotoItemClickListener: OnPhotoItemClickListener? =
        null

    /**
     * No listener is attached here, so taps on the image or on the delete button reach no
     * callback.
     */
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr) {
        maxCount = 1
        init()
    }


    constructor(
        context: Context?,
        openMode: Int = OPEN_MODE_CAMERA_ONLY,
        maxCount: Int = 1,
        onPhotoItemClickListener: OnPhotoItemClickListener
    ) : super(context) {
        this.maxCount = maxCount
        this.openMode = openMode
        this.onPhotoItemClickListener = onPhotoItemClickListener
        init()
    }

    fun init() {
        // The layout is inflated without a parent and then added, so its root becomes the only
        // child of this view.
        val rootView = View.inflate(context, R.layout.view_photo_item, null)
        ivPhoto = rootView.findViewById(R.id.iv_photo)
        ivDelete = rootView.findViewById(R.id.iv_photo_del)
        // Hidden until setPicture runs; setPicture uses INVISIBLE instead, which keeps the
        // button's space in the layout.
        ivDelete?.visibility = View.GONE;
        ivPhoto?.setOnClickListener {
            onPhotoItemClickListener?.onClickAdd(model)
        }
        ivDelete?.setOnClickListener {
            // The listener gets the model before setPicture(null) clears it.
            onPhotoItemClickListener?.onClickDel(model)
            setPicture(null)
        }
        addView(rootView)
    }

    fun setPicture(data: PicutureModel?) {
        // A picture with a null imgPath counts as empty even when a local or remote path is set.
        if (data == null || data?.imgPath == null) {
            ivPhoto?.setImageResource(R.drawable.layer_camera)
            ivDelete?.visibility = View.INVISIBLE;
            model = null
        } else {
            model = data
            ivDelete?.visibility = View.VISIBLE;
            // The local path wins. If both paths are empty, the previous image stays while the
            // delete button is shown.
            if (!TextUtils.isEmpty(data!!.getLocalPath())) {
                ivPhoto?.setImageURI(Uri.parse(data!!.getLocalPath()))
            } else if (!TextUtils.isEmpty(data!!.getRemotePath())) {
               TSDKImageLoader.with(ivPhoto).load(data?.remotePath).into(ivPhoto)
            }
        }
    }


}
