/*
 * Tests the web container screen through its JavaScript bridge. post builds the JSON message a
 * page would send to the t8tmarket interface. The reply is read back as the last script the
 * WebView evaluated, which calls the message's callback with the result. Other checks go through
 * the WebViewClient, broadcasts, started activities, activity results, dialogs, toasts and the
 * server's records. Each test opens a screen after login; the main-screen flag changes the loaded
 * URL and what back does.
 */
package com.lorvelia.market.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.supreme.sdk.log.TSDKLog
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.FakeMediaProvider
import org.robolectric.shadows.ShadowDialog

class WebActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logs in and opens the web screen; the notice check is marked done (NotifyActivityTest covers it). */
    private fun open(vararg extras: Pair<String, Any>): WebActivity {
        login()
        TApplication.context.Notify = true
        val intent = Intent(app, WebActivity::class.java)
        // Booleans are put as booleans and every other value as its string, so numbers arrive as
        // string extras.
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return start(Robolectric.buildActivity(WebActivity::class.java, intent))
    }

    private fun WebActivity.web() = shadowOf(v(R.id.wv_content) as WebView)
    /**
     * Builds the message the bridge parses: the action (toApp unless given), data.type,
     * data.params as raw JSON, and the callback cb_<type>, the function the replies call.
     */
    private fun WebActivity.post(type: String, params: String = "{}", action: String = "toApp") =
        (web().getJavascriptInterface("t8tmarket") as WebActivity.JavaScriptInterface)
            .postMessage("""{"action":"$action","data":{"type":"$type","params":$params,"callback":"cb_$type"}}""")
    /**
     * The bridge replies by evaluating javascript:callback('…'), so the last evaluated script is
     * the reply.
     */
    private fun WebActivity.js(): String? = web().lastEvaluatedJavascript
    /**
     * Takes the text after the first (' and before the last '), so
     * javascript:cb_getLocation('{…}') yields {…}.
     */
    private fun WebActivity.jsArg() = js()!!.substringAfter("('").substringBeforeLast("')")
    private fun WebActivity.next(): Intent? = shadowOf(this).nextStartedActivity
    private fun WebActivity.nextForResult() = shadowOf(this).nextStartedActivityForResult
    private fun Intent.cls() = component?.className
    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun alertText() = shadowOf(dialog() as AlertDialog).message.toString()
    private fun confirm() {
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so work posted by the button runs before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * A hand-made main-frame GET request with a gesture and no headers, enough for
     * shouldOverrideUrlLoading to read its URL.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun hostLoadsTheSessionUrlAndHandlesLinksBroadcastsAndBack() {
        val main = open("isMainWebActivity" to true)
        // The main screen loads the workbench URL with uid, the current ticket, the app version
        // and the OS type added as query parameters.
        assertEquals("https://saler.example/workbench?uid=10001&ticket=${TCacheRepository.ticket()}" +
            "&appversion=${TSDKAppUtils.getAppVersionName()}&appostype=android", main.web().lastLoadedUrl)
        assertEquals(View.VISIBLE, main.v(R.id.rl_actionbar).visibility)
        // Drains the activities started on opening, so next() below sees only what the links
        // start.
        while (main.next() != null) Unit // usage-access settings etc.

        val client = main.web().webViewClient
        val view = main.v(R.id.wv_content) as WebView
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // A tel: link is handled by the app and, with CALL_PHONE granted, starts ACTION_CALL on
        // that number.
        assertTrue(client.shouldOverrideUrlLoading(view, link("tel:10086")))
        main.next()!!.let { assertEquals(Intent.ACTION_CALL to "tel:10086", it.action to it.dataString) }
        assertTrue(client.shouldOverrideUrlLoading(view, link("amapuri://route/plan?dlat=22.5")))
        // An amapuri link starts an intent aimed at a map app's package.
        assertEquals("com.autonavi.minimap", main.next()!!.`package`)
        // With checkActivities on, starting an intent nothing resolves fails; the handler turns
        // that failure into the install toast checked below.
        shadowOf(app).checkActivities(true) // neither map app installed: a toast, not a crash
        for ((url, name) in listOf("amapuri://route/plan?dlat=22.5" to "高德", "bdapp://map/direction?destination=22.5,113.9" to "百度")) {
            assertTrue(client.shouldOverrideUrlLoading(view, link(url)))
            assertEquals("请先安装${name}地图", latestToast())
        }
        shadowOf(app).checkActivities(false)
        // A link on the web host returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, link("https://saler.example/customer")))

        // The broadcasts are limited to the screen's own package; the screen's receivers are
        // registered for them.
        main.sendBroadcast(Intent("action_webview_reload").setPackage(main.packageName))
        main.sendBroadcast(Intent("action_web_view_call_js_script").setPackage(main.packageName).putExtra("js_script", "window.x()"))
        idleFor(50)
        // The reload broadcast reloads once, and the script broadcast evaluates its js_script
        // unchanged.
        assertEquals(1, main.web().reloadInvocations)
        assertEquals("window.x()", main.js())
        main.onBackPressed() // root page of the main screen: the task goes back, the screen stays
        assertFalse(main.isFinishing)

        // A sub screen loads its path on the host, with its params after the session ones;
        // t8t_screen_full=true hides the action bar.
        val sub = open("flag_load_url_path" to "/customer", "flag_load_url_params" to "&id=5&t8t_screen_full=true")
        assertTrue(sub.web().lastLoadedUrl.matches(Regex("https://saler.example/customer\\?uid=10001&.*&appostype=android&id=5&t8t_screen_full=true")))
        assertEquals(View.GONE, sub.v(R.id.rl_actionbar).visibility)
        // Back on a sub screen's root page finishes it, unlike the main screen above.
        sub.onBackPressed()
        assertTrue(sub.isFinishing)

        login() // pages opened by other screens carry the current session, not the first one
        WebActivity.startWebActivity(main, "https://saler.example/customer?id=1")
        // startWebActivity builds the full URL with the ticket current when it is called.
        assertTrue(main.next()!!.getStringExtra("flag_load_url_all")!!.contains("ticket=${TCacheRepository.ticket()}&"))
    }

    @Test
    fun sessionMessagesReturnUserAndVersionAndLogOut() {
        val a = open()
        a.post("getUserInfo")
        // getUserInfo replies with uid and ticket as a JSON string passed to the callback.
        assertEquals("""javascript:cb_getUserInfo('{"uid":"10001","ticket":"${TCacheRepository.ticket()}"}')""", a.js())
        a.post("getVersion")
        assertEquals("javascript:cb_getVersion('${a.packageManager.getPackageInfo(a.packageName, 0).versionName}')", a.js())

        a.post("ticketout", action = "updateTicket")
        assertEquals("登录已失效，请重新登录", alertText())
        confirm()
        // The login screen is started from the application, not this screen, so it is read from
        // the app's shadow.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.cls())
        idleUntil { TCacheRepository.user == null }

        login()
        // logout asks first. Confirming starts login from this screen and finishes it; after the
        // server replies, the user and saved password are cleared.
        a.post("logout", action = "updateTicket")
        assertEquals("是否注销？", alertText())
        confirm()
        assertEquals(LoginActivity::class.java.name, a.next()!!.cls())
        assertTrue(a.isFinishing)
        idleUntil { TCacheRepository.user == null } // after the server's reply
        assertNull(TApplication.cacheHandle().getString("login_pwd", null))
    }

    @Test
    fun chromeMessagesSetTheBarAndOpenOrLeavePages() {
        val a = open()
        // changeRoute sets the title, the back arrow and the option text; tapping the option calls
        // back with '0'.
        a.post("changeRoute", """{"title":"客户详情","showBack":true,"text":"新建"}""")
        assertEquals("客户详情", a.text(R.id.tv_title))
        assertEquals(View.VISIBLE, a.v(R.id.iv_back).visibility)
        a.findViewById<TextView>(R.id.tv_option).apply { assertEquals("新建", text.toString()) }.performClick()
        assertEquals("javascript:cb_changeRoute('0')", a.js())
        // hideNavigationBar hides the bar, back arrow and option together.
        a.post("changeRoute", """{"title":"","hideNavigationBar":true}""")
        for (id in listOf(R.id.rl_actionbar, R.id.iv_back, R.id.tv_option))
            assertEquals(View.GONE, a.v(id).visibility)

        a.post("clearCache")
        assertTrue(a.web().wasClearCacheCalled())
        assertEquals("缓存已成功清除", latestToast())
        // newWebPage opens another web screen and passes the URL as flag_load_url_host.
        a.post("newWebPage", """{"url":"https://saler.example/customer?id=7"}""")
        a.next()!!.let {
            assertEquals(WebActivity::class.java.name, it.cls())
            assertEquals("https://saler.example/customer?id=7", it.getStringExtra("flag_load_url_host"))
        }
        // back reloads the page once and finishes the screen.
        a.post("back")
        idleFor(50)
        assertEquals(1, a.web().reloadInvocations)
        assertTrue(a.isFinishing)
    }

    @Test
    fun getLocationAnswersZerosWhenDeniedAndTheFixWhenGranted() {
        val a = open()
        // Waits for the app's first fix so the granted case below has one to return.
        idleUntil { TApplication.context.getLocation() != null }
        a.post("getLocation")
        (dialog() as DefaultDialog).negativeButton!!.performClick()
        assertEquals("未获取定位权限，请先授权~", latestToast())
        JSONObject(a.jsArg()).let { assertEquals(0.0 to "", it.getDouble("lng") to it.getString("city")) }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // With location granted, the reply carries the app's current fix unchanged.
        a.post("getLocation")
        val fix = TApplication.context.getLocation()!!
        val got = JSONObject(a.jsArg())
        assertEquals(fix.longitude, got.getDouble("lng"), 1e-9)
        assertEquals(fix.latitude, got.getDouble("lat"), 1e-9)
        assertEquals(fix.city, got.getString("city"))
        assertTrue(fix.city.isNotEmpty())
    }

    @Test
    fun photoMessagesAskPermissionsThenOpenThePicker() {
        val a = open()
        // With no permissions a prompt appears; declining it starts no picker.
        a.post("urlCamera")
        assertTrue(dialog() is DefaultDialog)
        (dialog() as DefaultDialog).negativeButton!!.performClick()
        assertNull(a.next())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val camera = "com.luck.picture.lib.PictureSelectorCameraEmptyActivity"
        val gallery = "com.luck.picture.lib.PictureSelectorActivity"
        // camera and urlCamera open the camera page; album and urlAlbum open the gallery.
        for ((type, picker) in listOf("camera" to camera, "album" to gallery, "urlCamera" to camera, "urlAlbum" to gallery)) {
            a.post(type, """{"maxSize":3}""")
            assertEquals(type, picker, a.next()?.cls())
            Thread.sleep(900) // the picker ignores repeats within 800 ms
        }
        // maxSize from the params becomes the picker's maximum selection.
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)
    }

    @Test
    fun areaMapsOpensTheAddressPickerAndReturnsItsResult() {
        val a = open()
        // areaMaps opens the address picker for a result under request code 4098 and passes the
        // city extra.
        a.post("areaMaps", """{"lng":114.06,"lat":22.53,"cityName":"深圳"}""")
        val req = a.nextForResult()
        assertEquals(SearchAddressActivity::class.java.name to 4098, req.intent.cls() to req.requestCode)
        assertTrue(req.intent.hasExtra("extras_selector_city"))

        // A cancelled result calls nothing back.
        shadowOf(a).callOnActivityResult(4098, Activity.RESULT_CANCELED, null)
        assertNull(a.js())
        // The apostrophe tests escaping: the JSON is passed inside '…', so each ' must arrive as
        // \'.
        val address = """{"cityName":"深圳市","addressDetail":"O'Neil路1号"}"""
        shadowOf(a).callOnActivityResult(4098, Activity.RESULT_OK, Intent().putExtra("flag_selector_address", address))
        assertEquals("""javascript:cb_areaMaps('{"cityName":"深圳市","addressDetail":"O\'Neil路1号"}')""", a.js())
    }

    @Test
    fun nativeScreensOpenWithTheirExtrasAndTaskResultRefreshesTheSchedule() {
        val a = open()
        a.post("visit", """{"id":9001}""")
        // visit opens the calendar with the plan id; calendar passes its date as flag_date.
        a.next()!!.let { assertEquals(TCalendarTodoListActivity::class.java.name to 9001, it.cls() to it.getIntExtra("planId", 0)) }
        a.post("calendar", """{"date":"2026-12-16"}""")
        assertEquals("2026-12-16", a.next()!!.getStringExtra("flag_date"))
        a.post("signin", """{"id":9001,"customerName":"福田星河装饰设计"}""")
        a.next()!!.let {
            assertEquals(TScheduleSignInActivity::class.java.name, it.cls())
            assertEquals(9001 to "福田星河装饰设计", it.getIntExtra("planId", 0) to it.getStringExtra("customerName"))
        }
        // signin without customerName is refused with a toast and opens nothing.
        a.post("signin", """{"id":9001}""")
        assertEquals("缺少必要参数", latestToast())
        assertNull(a.next())
        a.post("maps")
        assertEquals(NearBussinessActivity::class.java.name, a.next()!!.cls())

        a.post("toTaskPage", """{"configId":141222,"taskDetail":"联系人"}""")
        // toTaskPage opens the salon form for a result under 4100, with the given configId.
        a.nextForResult().let { assertEquals(Triple(SalonActivity::class.java.name, 4100, 141222), Triple(it.intent.cls(), it.requestCode, it.intent.getIntExtra("configId", 0))) }
        // toCheckPage picks the form by checkType: 15 opens the salon form, 5 the task form with
        // configId 141111.
        a.post("toCheckPage", """{"checkType":15,"relateCode":"531094"}""")
        assertEquals(SalonActivity::class.java.name, a.nextForResult().intent.cls())
        a.post("toCheckPage", """{"checkType":5,"relateCode":"531089"}""")
        a.nextForResult().let { assertEquals(TaskActivity::class.java.name to 141111, it.intent.cls() to it.intent.getIntExtra("configId", 0)) }
        // Only an OK result on 4100 asks the page to refresh its schedule; a cancel calls nothing.
        shadowOf(a).callOnActivityResult(4100, Activity.RESULT_CANCELED, null)
        assertNull(a.js())
        shadowOf(a).callOnActivityResult(4100, Activity.RESULT_OK, null)
        assertEquals("javascript:window.schedularRefresh()", a.js())
    }

    @Test
    fun recordingAndFormMessagesUploadTheFileOrReturnTheResult() {
        val a = open("isMainWebActivity" to true)
        // Writes a 4000-byte file where the recorder keeps plan 9001's recording, for the upload
        // to pick up.
        File(RecordUtil.getRecordFileFullPathByFileName("9001")).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(4000) { it.toByte() })
        a.post("uploadRecordingFile", """{"planId":9001}""")
        // Reads the plan's recordingPathMap from the server's records; it is null until the upload
        // binds it.
        val binding = { JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }
            .first { it["id"].asInt == 9001 }.get("recordingPathMap") }
        idleFor(1500)
        assertNull(binding()) // waits 2 s first
        // By 1.5 s nothing is bound; 0.6 s more passes the 2 s wait, after which the upload may
        // finish.
        idleFor(600)
        idleUntil { binding() != null }

        // finishRecord sets an OK result that carries the planId string, and finishes the screen.
        a.post("finishRecord", """{"id":"77","planId":"9001"}""")
        assertEquals(Activity.RESULT_OK to "9001", shadowOf(a).resultCode to shadowOf(a).resultIntent.getStringExtra("planId"))
        assertTrue(a.isFinishing)
        val b = open()
        // addCompanyInfo returns its params JSON as the companyInfo extra and finishes the screen.
        b.post("addCompanyInfo", """{"companyName":"西丽示例"}""")
        assertEquals("西丽示例", JSONObject(shadowOf(b).resultIntent.getStringExtra("companyInfo")!!).getString("companyName"))
        assertTrue(b.isFinishing)
    }

    @Test
    fun saveMessagesWriteToTheAlbumOrSayTheyFailed() {
        val a = open()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An 8x8 PNG, sent as Base64 with no line breaks so it fits on one line of the JSON
        // message.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val temp = a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!
        // Registers a fake media provider so images saved to the album can be counted.
        Robolectric.buildContentProvider(FakeMediaProvider::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        a.post("saveImage", """{"base64Str":"${Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)}"}""")
        assertEquals("已保存到本地相册", latestToast())
        // An empty base64Str is answered with the failure toast.
        a.post("saveImage", """{"base64Str":""}""")
        assertEquals("保存失败", latestToast())
        // saveQrCode saves a second image built from its params.
        a.post("saveQrCode", """{"companyName":"西丽示例","shareLink":"https://saler.example/share?id=1"}""")
        assertEquals("已保存到本地相册", latestToast())
        // the image and the QR code are in the album, and no temporary file stays
        assertEquals(2, app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        assertEquals(0, temp.listFiles()!!.size)
    }

    @Test
    fun feedbackDialogSendsTheChosenReasonAndAnswersTrue() {
        val a = open()
        a.post("showFeedbackView", """{"customerId":531090,"customerName":"福田星河装饰设计","addressDetail":"福华三路88号"}""")
        // The dialog shows after an async step, so the test waits for it.
        idleUntil { dialog()?.isShowing == true }
        val options = dialog()!!.findViewById<RadioGroup>(R.id.rg_feedback_reason)
        assertEquals(3, options.childCount)
        dialog()!!.findViewById<View>(R.id.btn_submit_feedback).performClick() // no reason chosen: nothing is sent
        assertTrue(dialog()!!.isShowing)
        // Picks the second of the three reasons.
        options.check(options.getChildAt(1).id)
        dialog()!!.findViewById<View>(R.id.btn_submit_feedback).performClick()
        idleUntil { a.js() != null }
        assertEquals("javascript:cb_showFeedbackView('true')", a.js())
        assertEquals("反馈成功！", latestToast())
        val sent = JsonParser.parseString(server.records("feedback")).asJsonArray.single().asJsonObject
        assertEquals(531090 to "2", sent["customerId"].asInt to sent["customerAddress"].asString)
    }

    @Test
    fun updateAndLogMessagesAndUnknownCalls() {
        val a = open()
        // its toasts are at most one per 3 s of the clock, which starts near 0 here
        TUniversalToast::class.java.getDeclaredField("toastShowTimeMillis").apply { isAccessible = true }.setLong(TUniversalToast, -3000)
        a.post("checkUpdate")
        idleUntil { latestToast() == "当前已是最新版本" }
        // The server now offers a newer version, so the second check shows the upgrade dialog
        // instead of the toast.
        server.setUpgrade("99.0.0", 1, -1, -1, null, "修复问题")
        a.post("checkUpdate")
        idleUntil { dialog()?.isShowing == true }

        // Writes a log file named with today's yyyyMMdd under the log dir, where uploadLog looks.
        File(TSDKLog.getLogDir(a), "crm-sale-app/tlog_${SimpleDateFormat("yyyyMMdd").format(Date())}.xlog")
            .apply { parentFile!!.mkdirs() }.writeText("log line")
        a.post("uploadLog")
        assertEquals("是否上传日志？", alertText())
        confirm()
        idleUntil { latestToast() == "日志上传成功" }
        // The server recorded exactly one log upload.
        assertEquals(1, JsonParser.parseString(server.records("logs")).asJsonArray.size())

        // An unknown type gets the error toast.
        a.post("noSuchCall")
        assertEquals("调用错误，未知的调用", latestToast())
    }
}
