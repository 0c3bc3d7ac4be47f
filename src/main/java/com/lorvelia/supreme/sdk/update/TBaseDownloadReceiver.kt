/*
 * Abstract receiver base for update downloads: subclasses supply what happens after a finished
 * download, a finished install and a clicked notification. The receiver's own work, install and
 * permission logic stays here. The private permission check needs an activity because it may open
 * a system settings screen.
 */
package com.lorvelia.supreme.sdk.update

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

abstract class TBaseDownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

    }

    fun installApk(context: Context) {

    }

    abstract fun onDownloadSuccess(context: Context)

    abstract fun onInstallSuccess(context: Context)

    abstract fun onNotificationClicked(context: Context)

    /**
     * Returns true only when all three are granted: installing from unknown sources (checked on
     * Android O and later), reading storage and writing storage. Checking stops at the first one
     * that is missing.
     */
    private fun checkForPermission(activity: AppCompatActivity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                // Opens this package's unknown-sources settings page with request code 1, so the
                // result reaches the activity's onActivityResult. False is returned at once,
                // without waiting for the user.
                activity.startActivityForResult( //启动Activity让用户授权
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse("package:${activity.packageName}")),
                    1
                )
                return false
            }
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

}
