/*
 * Reads the connectivity service's active network type; a missing service or no active network
 * yields false, because a null type never equals TYPE_MOBILE.
 */
package com.lorvelia.supreme.sdk.update

import android.content.Context
import android.net.ConnectivityManager

object Util {
    /** True when the active network is cellular data. */
    @Suppress("DEPRECATION")
    fun isMobileState(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }
}
