/*
 * Keeps a FloatWindow on screen for as long as the service lives, adding it in onCreate and
 * removing it in onDestroy. Local "ACTION_FLOATING" broadcasts hide or show it through their
 * "isHidden" extra; a missing extra or a null intent means shown. It can only be started, since
 * onBind returns null.
 */
package com.lorvelia.market.activity

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorvelia.market.view.FloatWindow

class ViewService : Service() {


    private val floatWindow by lazy {
        FloatWindow(this)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            floatWindow.setHidden(intent?.getBooleanExtra("isHidden", false) ?: false)
        }
    }


    override fun onCreate() {
        super.onCreate()

        floatWindow.add()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("ACTION_FLOATING"))
    }


    override fun onDestroy() {
        super.onDestroy()
        floatWindow.remove()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


}
