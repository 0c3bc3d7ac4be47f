/*
 * A Robolectric test of the helper's group request. It asks for the phone group, checks that the
 * system is asked for READ_PHONE_STATE then CALL_PHONE, and answers with one grant and one denial.
 * It then expects onDenied with an empty forever list and CALL_PHONE in the denied list.
 */
package com.lorvelia.supreme.sdk.utils.helper

import android.Manifest
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.fragment.app.FragmentActivity
import com.lorvelia.market.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TSDKPermissionHelperTest : AppTest() {
    @Test
    fun aGroupIsAskedAsItsDeclaredPermissionsAndDenialsAreSplit() {
        val activity = start(Robolectric.buildActivity(FragmentActivity::class.java))
        // Holds the granted list if onGranted runs, or a (forever, denied) pair if onDenied runs.
        var outcome: Any? = null
        // As WebActivity.callTelPhone asks for the phone group.
        TSDKPermissionHelper.permission(Manifest.permission_group.PHONE).callback(object : TSDKPermissionHelper.FullCallback {
            override fun onGranted(granted: MutableList<String>?) { outcome = granted }
            override fun onDenied(forever: MutableList<String>?, denied: MutableList<String>?) { outcome = forever to denied }
        }).request()
        idleFor(100)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_PHONE_STATE, CALL_PHONE), asked.requestedPermissions.toList())

        val app = RuntimeEnvironment.getApplication()
        // The shadow's state is set to match the answer fed back below: READ_PHONE_STATE granted,
        // and a rationale still due for CALL_PHONE.
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CALL_PHONE, true)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        idleFor(100)
        // Because of the rationale flag, CALL_PHONE is expected in the plain denied list and not
        // in the forever list.
        assertEquals(emptyList<String>() to listOf(CALL_PHONE), outcome)
    }
}
