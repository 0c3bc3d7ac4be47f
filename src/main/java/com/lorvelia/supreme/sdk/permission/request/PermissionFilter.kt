package com.lorvelia.supreme.sdk.permission.request

import com.lorvelia.supreme.sdk.utils.TSDKSPUtils

/**
 * Persistent per-permission record: the last cached grant result, whether the permission was ever
 * requested, and when it was last denied (for the 48-hour quarantine).
 */
object PermissionFilter {

    private const val QUARANTINE_MILLIS = 48L * 60 * 60 * 1000

    private val store: TSDKSPUtils
        get() = TSDKSPUtils.getInstance("t_permission_filter")

    /**
     * The cached result (PackageManager.PERMISSION_GRANTED or _DENIED), or -1 when none is cached.
     */
    fun getLastGrantedResult(permission: String): Int = store.getInt("result_$permission", -1)

    fun setGrantedResult(permission: String, result: Int) {
        store.put("result_$permission", result)
    }

    fun isPermissionRequested(permission: String): Boolean = store.contains("requested_$permission")

    internal fun setPermissionRequested(permission: String) {
        store.putBoolean("requested_$permission", true)
    }

    fun quarantine48Hours(permission: String) {
        store.put("denied_at_$permission", System.currentTimeMillis())
    }

    internal fun isIn48HoursQuarantine(permission: String): Boolean =
        System.currentTimeMillis() - store.getLong("denied_at_$permission", 0L) < QUARANTINE_MILLIS
}
