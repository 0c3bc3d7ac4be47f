/*
 * Robolectric tests of the runtime-permission flow on a FragmentActivity. Each case goes through
 * request(), which builds one chain: a reason dialog before asking, a go-to-settings dialog after
 * a denial, and a callback that stores (all granted, granted, denied) in result. The tests then
 * read three things to follow each step: the shadow activity's last permission request, the latest
 * dialog and the next started activity. They feed the system's answer back through
 * onRequestPermissionsResult. The last test checks that the top explanation banner is still in the
 * window manager after a quick hide and show.
 */
package com.lorvelia.supreme.sdk.permission

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.lorvelia.market.AppTest
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.dialog.TopExplanationViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

class TSDKPermissionTest : AppTest() {
    /**
     * The controller is a field so that the second test can pause and resume the same activity
     * when it comes back from the settings screen.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    /**
     * Stays null until the chain's callback runs, so a null result means no outcome has been
     * reported yet.
     */
    private var result: Triple<Boolean, List<String>, List<String>>? = null

    /** The chain as the screens build it (WebActivity.requestPermission). */
    private fun request(activity: FragmentActivity, vararg permissions: String) {
        // explainReasonBeforeRequest puts the reason dialog first, so the system request only
        // follows its positive button, as the second test checks before clicking.
        TSDKPermission.init(activity).permissions(permissions.toList()).explainReasonBeforeRequest()
            .onExplainRequestReason { scope, list -> scope.showRequestReasonDialog(DefaultDialog(activity, list)) }
            .onForwardToSettings { scope, list -> scope.showForwardToSettingsDialog(list, "申请权限", "去设置", "取消") }
            .setNeedToForbidRequestIn48Hours(false)
            .request { all, granted, denied -> result = Triple(all, granted, denied) }
        idleFor(100)
    }

    @Test
    fun aHeldPermissionIsReportedGrantedWithoutAsking() {
        val activity = start(controller)
        // The grant is made before the request, so the chain finds CAMERA already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        request(activity, CAMERA)
        assertEquals(Triple(true, listOf(CAMERA), emptyList<String>()), result)
        // A held permission makes no system request and shows no dialog, yet the callback still
        // reports it as granted with all set to true.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aMissingPermissionIsExplainedAskedForwardedToSettingsAndReportedDenied() {
        val activity = start(controller)
        request(activity, CAMERA)
        val explain = ShadowDialog.getLatestDialog() as DefaultDialog
        assertTrue(explain.isShowing)
        assertEquals(listOf(CAMERA), explain.permissions)
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Clicking the reason dialog's positive button is what issues the system request for the
        // same list.
        explain.positiveButton.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        // Denied with "don't ask again": the system gives no rationale any more.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        idleFor(100)
        // The settings dialog is a new DefaultDialog that replaces the reason dialog on screen.
        val forward = ShadowDialog.getLatestDialog() as DefaultDialog
        assertNotSame(explain, forward)
        assertTrue(forward.isShowing && !explain.isShowing)
        // No outcome yet: the callback waits until the user has been to the settings screen.
        assertNull(result)

        forward.positiveButton.performClick()
        // The positive button opens this app's details page in system settings.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
        controller.pause().resume() // back from the settings screen, still not granted
        idleFor(100)
        // Still denied after resume, so all is false, nothing is granted and CAMERA is listed as
        // denied.
        assertEquals(Triple(false, emptyList<String>(), listOf(CAMERA)), result)
    }

    @Test
    fun theExplanationBannerShownAgainRightAfterHidingStaysOnScreen() {
        val activity = start(controller)
        // The window manager's shadow lists the views added to it, including the banner.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.getSystemService(WindowManager::class.java))
        val banner = TopExplanationViewManager()
        banner.show(activity, CAMERA)
        idleFor(100)
        banner.hide()
        banner.show(activity, CAMERA) // before the hide's slide-out has ended
        idleFor(100)
        // single throws unless exactly one window view holds tv_content, so the re-show left one
        // banner, not zero or two.
        val shown = windows.views.single { it.findViewById<View>(R.id.tv_content) != null }
        assertEquals(View.VISIBLE, shown.visibility)
    }
}
