/*
 * Entry point of the permission SDK. init starts a request by binding a new builder to the
 * activity. isGranted reads the current grant state: overlay, write-settings and all-files access
 * are read from their own settings queries, and every other permission goes through the normal
 * runtime check. The request chain uses isGranted to decide which permissions are still pending.
 */
package com.lorvelia.supreme.sdk.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lorvelia.supreme.sdk.permission.request.TPermissionBuilder
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils

/**
 * Entry of the permission SDK: `init(activity).permissions(..)...request(callback)`.
 */
object TSDKPermission {

    /**
     * Each call returns a fresh builder, so no permission sets or callbacks carry over between
     * requests.
     */
    fun init(activity: FragmentActivity): TPermissionBuilder = TPermissionBuilder(activity)

    /**
     * Whether the permission is held now. The special permissions are read from their settings.
     */
    fun isGranted(context: Context?, permission: String): Boolean {
        // A null context falls back to the application instance; if that is also null, the
        // permission is reported as not granted.
        val ctx = context ?: TSDKAppUtils.getApp() ?: return false
        return when (permission) {
            Manifest.permission.SYSTEM_ALERT_WINDOW -> Settings.canDrawOverlays(ctx)
            Manifest.permission.WRITE_SETTINGS -> Settings.System.canWrite(ctx)
            // Below Android 11 this is always true, so the chain records it as granted and never
            // prompts for it.
            Manifest.permission.MANAGE_EXTERNAL_STORAGE ->
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()
            else -> ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}
