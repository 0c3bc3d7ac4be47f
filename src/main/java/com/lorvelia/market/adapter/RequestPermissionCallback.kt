package com.lorvelia.market.adapter

import com.lorvelia.supreme.sdk.permission.callback.RequestCallback

/**
 * Hands only allGranted on to the caller.
 */
class RequestPermissionCallback(private val callback: (Boolean) -> Unit) : RequestCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        callback(allGranted)
    }
}
