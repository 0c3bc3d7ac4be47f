/*
 * Covers the in-app upgrade flow started from WebActivity. The server's upgrade setting decides
 * whether an AlertDialog offers a version, whether it can be cancelled and how often it may
 * reappear. The @Before step clears stored values, logs in, grants location and sets a connected
 * Wi-Fi network, and reportTypes() reads the type digits from the server's update reports in
 * order. The first test follows the download, the install-permission rationale, the install and
 * reports 1, 2 and 3. The second covers a manual check over the JavaScript bridge, a forced
 * dialog, a one-time window and a 24-hour interval.
 */
package com.lorvelia.market.view

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.activity.WebActivity
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import com.lorvelia.supreme.sdk.update.dialog.TInstallPermissionRationalDialog
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowProcess

class TUpgradeDialogTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedInOnWifi() {
        // Clearing the default MMKV store removes values left by earlier tests, such as the
        // lastWindowAlertTimeStamp used below.
        TSDKSPUtils.getInstance().getMMKV().clearAll()
        login()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /**
     * Returns null when no dialog has been shown or when the latest one is not an AlertDialog.
     */
    private fun upgradeDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * The regex takes a single digit after "type": in each report, so the list keeps the order in
     * which the reports were recorded.
     */
    private fun reportTypes() = Regex("\"type\":(\\d)").findAll(server.records("updateReports")).map { it.groupValues[1] }.toList()

    private fun checkUpdateFromJs(activity: WebActivity) {
        // The object registered under t8tmarket is called directly, the same way page script would
        // call postMessage.
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.wv_content)).getJavascriptInterface("t8tmarket") as WebActivity.JavaScriptInterface
        bridge.postMessage("""{"action":"toApp","data":{"type":"checkUpdate","params":{}}}""")
    }

    @Test
    fun newerVersionIsOfferedDownloadedReportedAndInstalled() {
        // The last two strings become the dialog's title and content, which are checked below.
        server.setUpgrade("9.9.9", 1, -1, -1, "新版本来了", "修复已知问题")
        val controller = Robolectric.buildActivity(WebActivity::class.java)
        val activity = start(controller)
        idleUntil { upgradeDialog()?.isShowing == true }
        val dialog = upgradeDialog()!!
        assertEquals("新版本来了", dialog.findViewById<TextView>(R.id.tv_update_title)!!.text.toString())
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_update_content)!!.text.toString())
        // The confirm button is found by its view tag rather than by an id.
        dialog.window!!.decorView.findViewWithTag<View>("beta_confirm_button").performClick()
        assertFalse(dialog.isShowing)

        // no install permission yet: the rationale dialog leads to the unknown-sources settings
        idleUntil(15000) { ShadowDialog.getLatestDialog() is TInstallPermissionRationalDialog }
        // By the time the rationale shows, there is exactly one report, and it is of type 1.
        assertEquals(listOf("1"), reportTypes())
        ShadowDialog.getLatestDialog().findViewById<View>(com.lorvelia.supreme.sdk.update.R.id.positive_btn).performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        // back with the permission: the installer gets the downloaded APK through the FileProvider
        val pm = shadowOf(app.packageManager)
        pm.setCanRequestPackageInstalls(true)
        val installer = ComponentName("com.android.packageinstaller", "InstallStart")
        pm.addActivityIfNotPresent(installer)
        pm.addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/vnd.android.package-archive") })
        // Cycling the activity back to start makes it retry the install now that package installs
        // are allowed.
        controller.pause().stop().restart().start()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The same APK is fetched through the SDK client so its bytes can be compared with what
        // the installer's content URI returns.
        val apk = TSDKHttpEngine.getClient().newCall(Request.Builder().url("https://download.example/files/app/crm-sale-app-9.9.9.apk").build())
            .execute().use { it.body!!.bytes() }
        assertArrayEquals(apk, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
        // The app's own process is killed after the installer has been started.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        idleUntil { reportTypes() == listOf("1", "2") }
        launch(WebActivity::class.java) // the next start reports the install as done
        idleUntil { reportTypes() == listOf("1", "2", "3") }
    }

    @Test
    fun manualCheckSaysLatestForcedUpdateHasNoCancelAndAutoCheckKeepsTheWindowCountAndInterval() {
        val first = launch(WebActivity::class.java)
        idleFor(3000) // the toast helper shows one message in 3 s at most
        checkUpdateFromJs(first)
        // With no upgrade set, the manual check only toasts the up-to-date message and shows no
        // dialog.
        idleUntil { latestToast() == "当前已是最新版本" }

        server.setUpgrade("9.9.9", 2, -1, -1, null, "必须更新")
        checkUpdateFromJs(first)
        idleUntil { upgradeDialog()?.isShowing == true }
        val forced = upgradeDialog()!!
        // Status 2 hides the cancel button and makes the dialog non-cancelable.
        assertEquals(View.GONE, forced.window!!.decorView.findViewWithTag<View>("beta_cancel_button").visibility)
        assertFalse(shadowOf(forced).isCancelable)

        // one showing allowed by the strategy: the first start shows it, the next one does not
        server.setUpgrade("9.9.10", 1, 1, -1, null, "")
        // Resetting ShadowDialog clears the latest dialog, so the next null check refers only to
        // the start that follows.
        ShadowDialog.reset()
        launch(WebActivity::class.java)
        idleUntil { upgradeDialog()?.isShowing == true }
        ShadowDialog.reset()
        launch(WebActivity::class.java)
        idleFor(1000)
        // A null latest dialog after a 1 s wait shows that no upgrade dialog opened.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // a 24-hour interval: a start two hours after the showing does not show it again
        server.setUpgrade("9.9.11", 1, -1, 24, null, "")
        launch(WebActivity::class.java)
        idleUntil { upgradeDialog()?.isShowing == true }
        val sp = TSDKSPUtils.getInstance()
        // Subtracting 2 × 60 × 60 × 1000 = 7,200,000 ms moves the last showing two hours back,
        // which is still inside the 24-hour interval.
        sp.putLong("lastWindowAlertTimeStamp", sp.getLong("lastWindowAlertTimeStamp", 0) - 2 * 60 * 60 * 1000)
        ShadowDialog.reset()
        launch(WebActivity::class.java)
        idleFor(1000)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
