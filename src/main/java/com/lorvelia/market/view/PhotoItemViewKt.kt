package com.lorvelia.market.view

/**
 * Values for PhotoItemView openMode.
 */
const val OPEN_MODE_CAMERA_ONLY = 0//只支持相机模式

const val OPEN_MODE_GALLERY_ONLY = 1//只支持相册模式

const val OPEN_MODE_CAMERA_AND_GALLERY = 2//同时支持相机和相册
