/*
 * Hosts the app's web pages in a WebView and exposes a JavaScript bridge named "t8tmarket" through
 * which the page asks for native features. The page posts JSON shaped {action, data:{type, params,
 * callback}}. postMessage stores the callback name per type in callbackMap, then dispatches on the
 * UI thread to handlers for camera, album, location, address picking, sign-in, recording and more.
 * Those handlers later answer through callJsMethod using the stored name. The start URL comes from
 * extras in this order: full URL, host, or HOST plus a path with session parameters. The main
 * instance also sets up recording and, on back at a root page, moves the task to the background
 * instead of finishing.
 */
package com.lorvelia.market.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.camera.CustomCameraType
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.common.DefObserver
import com.lorvelia.market.common.QrCodeUtils
import com.lorvelia.market.common.TImageloadEngine
import com.lorvelia.market.dialog.TFeedbackDialog
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.model.JSCityModel
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.model.TUpdateInfo
import com.lorvelia.market.record.MUploadRecord
import com.lorvelia.market.record.PlayUrlUtil
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.record.TMediaPlayer
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.util.Logs
import com.lorvelia.market.util.OpenApp
import com.lorvelia.market.util.TUpgradeUtils
import com.lorvelia.market.util.UploadProgressUtil
import com.lorvelia.market.util.UploadRecord
import com.lorvelia.market.view.PopChoiceNew
import com.lorvelia.market.view.TUpgradeDialog
import com.lorvelia.market.view.UploadPicDialog
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope
import com.lorvelia.supreme.sdk.update.TSDKUpgrade
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKImageUtils
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils
import com.lorvelia.supreme.sdk.utils.helper.TSDKPermissionHelper
import com.zlw.main.recorderlib.utils.Logger

import org.json.JSONException
import org.json.JSONObject

const val LOG_TAG = "WebActivityLOG"

class WebActivity : BaseActivity() {
    private var webView: WebView? = null
    private var failedView: RelativeLayout? = null
    /**
     * Base for the default page URL and for the root-page pattern in regexs.
     */
    private val HOST = "https://saler.example"
    private var isMainWebActivity = false
    private var planId: String? = null
    /**
     * Overwritten on every postMessage for that type, even with "" when no callback is given, so a
     * later result goes to the most recent requester.
     */
    private val callbackMap = mutableMapOf<String, String>()
    private var pop: PopChoiceNew? = null
    /**
     * Root pages where back leaves the screen instead of going back in history. For example, HOST
     * + "/workbench?x=1" matches but HOST + "/detail" does not.
     */
    private val regexs = "^$HOST/(workbench|index|my)".toRegex()
    var isStartLocationRequestingPermission = false //是否正在启动获取定位，防止弹窗叠加，仅在用户获取定位时使用
    private var refreshLocation = true
    /**
     * Set by changeRoute's stopDragBack. While true, onBackPressed asks the page's backHandler
     * before leaving.
     */
    private var disablePressBack = false
    internal val loadingDlg: Dialog by lazy { ProgressDialog(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)

        // Order: page setup first, then the update check, then the check for recordings not yet
        // uploaded.
        init()
        autoCheckUpdate()
        checkUpload()
    }

    private fun init() {
        intent.apply {
            isMainWebActivity = getBooleanExtra("isMainWebActivity", false)
            refreshLocation = getBooleanExtra("flag_refresh_location", true)
        }
        if (refreshLocation)
            // Skipped when the caller passes flag_refresh_location = false.
            TApplication.getContext().startLocation()
        TApplication.getContext().saleAppQueryBound()

        webView = findViewById(R.id.wv_content)

        failedView = findViewById(R.id.rl_failed)
        val loadUrlAll = intent.getStringExtra("flag_load_url_all")
        val loadUrlHost = intent.getStringExtra("flag_load_url_host")
        val loadUrlPath = intent.getStringExtra("flag_load_url_path") ?: "/workbench"
        val loadUrlParams = intent.getStringExtra("flag_load_url_params") ?: ""
        //请求码为190时不刷新上传进度
        val requestCode = intent.getStringExtra("flag_request_code") ?: ""
        // The code arrives as a string. "190" turns off the refresh flag that
        // TCalendarTodoListActivity.initData reads; any other value, or none, turns it on.
        if (requestCode == "190") UploadProgressUtil.getInstance().setIsRefresh(false) else UploadProgressUtil.getInstance().setIsRefresh(true)
        //settings
        webView?.settings?.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            //自适应屏幕
            loadWithOverviewMode = true
            //文字不随手机设置变化
            textZoom = 100
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // SSL errors cancel the request rather than proceeding.
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (error == null || error.errorCode >= 400) {
                    failedView?.visibility = View.VISIBLE
                }
                Log.e(LOG_TAG, "Error:\n" + " url : " + request?.url + " \n" + " errorCode: " + error?.errorCode + "  description: " + error?.description)
            }

            // tel: links are dialled natively, and links that OpenApp.startApp handles are
            // consumed. Everything else loads in the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: ""
                if (url.startsWith("tel:")) {
                    callTelPhone(request?.url)
                    return true
                } else if (OpenApp.startApp(this@WebActivity, url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        //连接js
        webView?.addJavascriptInterface(JavaScriptInterface(), "t8tmarket")

        // Priority is the full URL, then the host URL as is, then the default page. With the
        // default path, the URL is HOST/workbench?uid=…&ticket=…&appversion=…&appostype=android
        // followed by flag_load_url_params, which is appended raw and so must begin with "&".
        if (!TextUtils.isEmpty(loadUrlAll)) {
            Log.e(LOG_TAG, "url : ${loadUrlAll?.substringBefore('?')}")
            webView?.loadUrl(loadUrlAll!!)
        } else if (!TextUtils.isEmpty(loadUrlHost)) {
            webView?.loadUrl(loadUrlHost!!)
        } else {
            var url = "$HOST$loadUrlPath?uid=${TCacheRepository.uid()}&ticket=${TCacheRepository.ticket()}&appversion=${TSDKAppUtils.getAppVersionName()}&appostype=android" + loadUrlParams
            Log.e(LOG_TAG, "url : $HOST$loadUrlPath")
            webView?.loadUrl(url)
        }

        //是否全屏
        webView?.url?.let {
            // A "t8t_screen_full=true" query in the URL hides the native action bar.
            findViewById<View>(R.id.rl_actionbar).visibility = if (it.contains("t8t_screen_full=true")) View.GONE else View.VISIBLE
        }
        //是否显示关闭按钮
        if (webView?.url?.contains("showClose=true") == true) {
            findViewById<View>(R.id.iv_close).visibility = View.VISIBLE
        }
        val hasPlanId = webView?.url?.contains("planId") == true
        if (hasPlanId) {
            planId = Uri.parse(webView?.url).getQueryParameter("planId")
        }

        // Not exported, so only this app's broadcasts reach them. Both are unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, receiver, IntentFilter("action_webview_reload"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, jsReceiver, IntentFilter("action_web_view_call_js_script"), ContextCompat.RECEIVER_NOT_EXPORTED)
        if (isMainWebActivity) {
            RecordUtil.init(TApplication.getContext())
            // The main instance sends the user to usage-access settings when RecordUtil lacks that
            // access.
            if (!RecordUtil.hasPermissionToUsageStats()) startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
        unregisterReceiver(jsReceiver)
        webView?.removeJavascriptInterface("t8tmarket")
        if (isMainWebActivity) {
            TMediaPlayer.release()
            PlayUrlUtil.release()
        }
    }

    /**
     * Only OK results are handled. 4098 passes the address picker's JSON to the "areaMaps"
     * callback, and 4100 (task and check pages) calls the page's schedularRefresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4098 -> {
                    callJsMethod(callbackMap["areaMaps"] ?: "", data?.getStringExtra("flag_selector_address"))
                }
                4099 -> TSDKToastUtils.show("")
                4100 -> {
                    webView?.evaluateJavascript("javascript:window.schedularRefresh()", null)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs the SDK update check each time the screen starts.
        TSDKUpgrade.checkAndInstallUpdate(this, "https://pic.example/te/osf/d6805f57cfbd4e1389c7f5f8a8dc497f.gif")
    }

    override fun onBackPressed() {
        if (disablePressBack) {
            // evaluateJavascript returns the result JSON-encoded, so a JS true arrives as the
            // string "true". Any other value keeps the user on the page.
            webView?.evaluateJavascript("javascript:window.backHandler()") { value ->
                if (value == "true") realBack()
            }
        } else realBack()
    }

    /**
     * An open popup is closed first. A root page, or a WebView with no history, leaves the screen:
     * the main instance only moves its task back, others finish. Otherwise the WebView goes back
     * one page.
     */
    private fun realBack() {
        if (pop?.isShowing == true) {
            pop?.dismiss()
        } else if (regexs.containsMatchIn((webView?.url ?: "")) || webView?.canGoBack() != true) {
            //进行返回操作前，需要判断webview是否能够返回
            //如果不能够返回，则finish
            //如果能够返回，则goBack
            //注意：此步骤不需要操作webview的“历史记录”

            if (isMainWebActivity) {
                this.moveTaskToBack(true)
            } else {
                super.onBackPressed()
            }
        } else
            webView?.goBack()
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.tv_failed -> {
                // Retry reloads the page and hides the failure view.
                webView?.reload()
                failedView?.visibility = View.GONE
            }
            R.id.iv_back -> onBackPressed()
            R.id.iv_close -> finish()
        }
    }

    /**
     * Bridge methods run on a WebView background thread, so all UI work is posted with
     * runOnUiThread. Malformed JSON throws from the JSONObject constructor before anything is
     * dispatched.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun postMessage(json: String) {
            Logger.e("JavaScriptInterface", "bbc>> json = [$json]")
            val jsonObject = JSONObject(json)
            val data = jsonObject.optJSONObject("data")
            val type = data?.optString("type") ?: ""
            val paramsV = data?.optJSONObject("params") ?: JSONObject()

            // Stored before dispatch so the handler's reply finds it.
            callbackMap[type] = data?.optString("callback") ?: ""

            // Overwritten by every message, and 0 when the params carry no recordDuration.
            DataSet.recordDuration = paramsV.optInt("recordDuration")
            val activity = this@WebActivity
            activity.runOnUiThread {
                val action = jsonObject.optString("action")
                // "logout" asks for confirmation; "ticketout" shows the app's exit dialog. Any
                // other type does nothing.
                if (action == "updateTicket") { //更新票据，若失败则登出

                    if (type == "logout") logout()
                    else if (type == "ticketout") TApplication.getContext().exitDlg()

                } else if (action == "toApp") {//跳转到app某个界面
                    when (type) {
                        "back" -> back()
                        "changeRoute" -> changeRoute(paramsV)
                        "getLocation" -> startLocationRequest()
                        "camera" -> openCamera()
                        "album" -> openPicture(paramsV.optInt("maxSize", 1))
                        "urlAlbum" -> openPictureUrl(paramsV.optInt("maxSize", 1))
                        "urlCamera" -> openCameraUrl()
                        "visit" -> signList(paramsV)  //闪存拜访
                        "signin" -> signin(paramsV)
                        "signout" -> signout(paramsV)
                        "calendar" -> startActivity(Intent(activity, TCalendarTodoListActivity::class.java).putExtra("flag_date", paramsV.optString("date")))
                        "maps" -> startActivity(Intent(activity, NearBussinessActivity::class.java))
                        "areaMaps" -> areaMaps(paramsV)
                        "clearCache" -> clearCache()
                        "uploadRecordingFile" -> uploadRecord(paramsV)
                        "checkForceStopRecord" -> checkForceStopRecord(paramsV)
                        "getUserInfo" -> sendLoginInfo(data)
                        "addCompanyInfo" -> addCompanyInfo(paramsV)
                        "newWebPage" -> newWebPage(paramsV)
                        "toTaskPage" -> {
                            // Launched for result 4100 so the page refreshes its schedule when the
                            // task screen returns OK.
                            startActivityForResult(Intent(activity, SalonActivity::class.java)
                                    .putExtra("json", json)
                                    .putExtra("configId", paramsV.optInt("configId"))
                                    .putExtra("taskDetail", paramsV.optString("taskDetail")), 4100)
                        }
                        "toCheckPage" -> {
                            navigateToActivity(paramsV)
                        }
                        "saveQrCode" -> saveQrCode(paramsV)
                        "showFeedbackView" -> showFeedbackView(paramsV)
                        "saveImage" -> saveImage(paramsV)
                        "finishRecord" -> finishRecord(paramsV)
                        "getVersion" -> getVersionName(data)
                        "checkUpdate" -> checkUpgrade()
                        "uploadLog" -> uploadLog()
                        else -> TSDKToastUtils.show("调用错误，未知的调用")
                    }
                } else
                    TSDKToastUtils.show("调用错误，未知的调用")
            }
        }
    }

    /**
     * checkType 15 opens SalonActivity; every other value opens TaskActivity. configId always
     * comes from TaskActivity.ConfigId, not from the params.
     */
    private fun navigateToActivity(jsonObject: JSONObject) {
        // 解析 JSON
        val checkType = jsonObject.optInt("checkType")
        val relateCode = jsonObject.optString("relateCode")
        var intent: Intent
        if (checkType == 15){
            intent = Intent(this, SalonActivity::class.java)
                intent.putExtra("configId", TaskActivity.ConfigId)
                    .putExtra("checkType", checkType)
                    .putExtra("relateCode", relateCode)
        }
        else{
            intent = Intent(this, TaskActivity::class.java)
            intent.putExtra("configId", TaskActivity.ConfigId)
                .putExtra("checkType", checkType)
                .putExtra("relateCode", relateCode)
        }
        startActivityForResult(intent, 4100)
    }

    /**
     * 刷新页面广播
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            webView?.reload()
        }
    }

    /**
     * 调用JS
     * JS需要提供一个方法供本地调用
     */
    fun callJsMethod(method: String?, params: String?) {
        val js = "javascript:$method('${params?.replace("\n", "")?.replace("\\", "\\\\")?.replace("'", "\\'")}')"
        println("javascript:$method")
        webView?.evaluateJavascript(js) {}
    }

    //调用移动电话
    private fun callTelPhone(url: Uri?) {
        if (TSDKPermissionHelper.isGranted(Manifest.permission.CALL_PHONE))
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return
            else startActivity(Intent(Intent.ACTION_CALL, url))
        else {
            TSDKPermissionHelper.permission(Manifest.permission_group.PHONE).callback(object : TSDKPermissionHelper.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>?) {
                    if (ActivityCompat.checkSelfPermission(this@WebActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return
                    startActivity(Intent(Intent.ACTION_CALL, url))
                }

                override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
                }
            }).request()
        }
    }

    //打开相机
    private fun openCamera() {
        // After all five permissions are granted, it captures one compressed image.
        // CommonUtils.pictureRemark then processes it with the user's real name and current
        // address, and the resulting base64 goes to the "camera" callback.
        requestPermission(arrayListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) { allGranted: Boolean, _: List<String>, _: List<String> ->
            if (allGranted) {
                PictureSelector.create(this@WebActivity).openCamera(PictureMimeType.ofImage()).imageEngine(TImageloadEngine).setButtonFeatures(CustomCameraType.BUTTON_STATE_ONLY_CAPTURE).maxSelectNum(1).isCompress(true).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) { // 结果回调
                        if (result?.isNullOrEmpty() == false) {
                            loadingDlg.show()
                            val location = TApplication.getContext().getLocation(true)
                            // Type 2 when the picked file has a name, otherwise 1.
                            val type = if (!TextUtils.isEmpty(result[0].fileName)) {
                                2
                            } else 1
                            CommonUtils.pictureRemark(type, result[0].path, TApplication.getContext(), result[0].compressPath
                                    ?: result[0].realPath, TCacheRepository.user?.realName ?: "", location?.address ?: "", true)
                                    .subscribe(object : DefObserver<PicutureModel>() {
                                        override fun onSuccess(t: PicutureModel) {
                                            loadingDlg.dismiss()
                                            picTake(t.base64, "camera")
                                        }

                                        override fun onError(e: Throwable) {
                                            super.onError(e)
                                            loadingDlg.dismiss()
                                        }
                                    })

                        }
                    }

                    override fun onCancel() { // 取消

                    }
                })
            }
        }
    }

    //打开相册
    private fun openPicture(maxSize: Int) {
        // Even when maxSize allows several picks, only the first image is encoded. Base64.DEFAULT
        // inserts line breaks, which callJsMethod strips.
        requestPermission(arrayListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) { allGranted: Boolean, _: List<String>, _: List<String> ->
            if (allGranted) {
                PictureSelector.create(this@WebActivity).openGallery(PictureMimeType.ofImage()).imageEngine(TImageloadEngine)
                        .maxSelectNum(maxSize).isCompress(true).forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) { // 结果回调
                                if (result?.isNullOrEmpty() == false) {
                                    val base64 = TSDKImageUtils.bitmap2Bytes(BitmapFactory.decodeFile(result[0].compressPath
                                            ?: result[0].realPath), Bitmap.CompressFormat.PNG)
                                    val compressValue = Base64.encodeToString(base64, Base64.DEFAULT)
                                    callJsMethod(callbackMap["album"], compressValue)
                                }
                            }

                            override fun onCancel() { // 取消
                            }
                        })
            }
        }
    }

    //清除缓存
    private fun clearCache() {
        // Clears both the resource cache and the back history, so back leaves the screen
        // afterwards.
        webView?.clearCache(true)
        webView?.clearHistory()
        TSDKToastUtils.show("缓存已成功清除")
    }

    //打开相机
    private fun openCameraUrl() {
        // Captures one image at quality 70 and hands it to UploadPicDialog, which reports back
        // through picTake.
        requestPermission(arrayListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) { allGranted: Boolean, _: List<String>, _: List<String> ->
            if (allGranted) {
                PictureSelector.create(this@WebActivity).openCamera(PictureMimeType.ofImage()).imageEngine(TImageloadEngine).setButtonFeatures(CustomCameraType.BUTTON_STATE_ONLY_CAPTURE).maxSelectNum(1).compressQuality(70).isCompress(true).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) { // 结果回调
                        if (result?.isNullOrEmpty() == false) {
                            UploadPicDialog(this@WebActivity, result, true, ::picTake).show()
                        }
                    }

                    override fun onCancel() { // 取消

                    }
                })
            }
        }
    }

    //打开相册
    private fun openPictureUrl(maxSize: Int) {
        // Same as openPictureUrl's camera path but from the gallery, up to maxSize images at
        // quality 50.
        requestPermission(arrayListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) { allGranted: Boolean, _: List<String>, _: List<String> ->
            if (allGranted) {
                PictureSelector.create(this@WebActivity).openGallery(PictureMimeType.ofImage()).imageEngine(TImageloadEngine)
                        .maxSelectNum(maxSize).compressQuality(50).isCompress(true).forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) { // 结果回调
                                if (result?.isNullOrEmpty() == false) {
                                    UploadPicDialog(this@WebActivity, result, false, ::picTake).show()
                                }

                            }

                            override fun onCancel() { // 取消

                            }
                        })
            }
        }
    }

    //回调相机图片
    fun picTake(base64: String?, type: String) {
        // The type chooses which stored callback receives the image.
        callJsMethod(callbackMap[type], base64)
    }

    //获取当前城市信息
    private fun startLocationRequest() {
        // Blocks a second request while one is pending, and the flag is cleared in the result
        // callback. With no location fix the page gets no reply, even when permission was denied.
        if (isStartLocationRequestingPermission) return
        isStartLocationRequestingPermission = true

        TSDKPermission.init(this@WebActivity).permissions(mutableListOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)).onExplainRequestReason { scope: ExplainScope, permissionsToRequest: MutableList<String> -> scope.showRequestReasonDialog(DefaultDialog(this@WebActivity, permissionsToRequest)) }.onForwardToSettings { scope: ForwardScope, deniedList: List<String> -> scope.showForwardToSettingsDialog(deniedList, "申请权限", "去设置", "取消") }.setNeedToForbidRequestIn48Hours(false).explainReasonBeforeRequest().request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String> ->
            isStartLocationRequestingPermission = false
            var location = TApplication.getContext().getLocation(true) ?: return@request
            // Any granted location permission sends the real fields. Otherwise a toast is shown
            // and the page receives zero coordinates and empty strings.
            callJsMethod(callbackMap["getLocation"], Gson().toJson(if (grantedList.isNotEmpty()) mapOf("lng" to location.longitude, "lat" to location.latitude, "addressDetail" to location.address, "province" to location.province, "city" to location.city, "district" to location.district, "street" to location.street) else {
                TSDKToastUtils.show("未获取定位权限，请先授权~")
                mapOf("lng" to 0, "lat" to 0, "addressDetail" to "", "province" to "", "city" to "", "district" to "", "street" to "")
            }))
        }
    }

    //选择地址
    private fun areaMaps(params: JSONObject) {
        // A starting city model is passed only when both lng and lat are present; the result comes
        // back under 4098.
        if (!params.isNull("lng") && !params.isNull("lat"))
            startActivityForResult(Intent(this, SearchAddressActivity::class.java).putExtra("extras_selector_city", JSCityModel(params)), 4098)
        else startActivityForResult(Intent(this, SearchAddressActivity::class.java), 4098)
    }

    //控制关闭按钮的显示
    private fun closePage(params: JSONObject) {
        val show: Boolean = params.optBoolean("showClose", false)
        findViewById<View>(R.id.iv_close).visibility = if (!show) View.GONE else View.VISIBLE
    }

    //更改路线
    private fun changeRoute(params: JSONObject) {
        val text = params.optString("text")
        val title = params.optString("title") ?: ""
        val showBack = params.optBoolean("showBack", false)
        val companyId = params.optString("companyId")
        disablePressBack = params.optBoolean("stopDragBack", false)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<View>(R.id.iv_back).visibility = if (showBack) View.VISIBLE else View.GONE

        val hideNavigationBar = params.optBoolean("hideNavigationBar", false)
        findViewById<View>(R.id.rl_actionbar).visibility = if (hideNavigationBar) View.GONE else View.VISIBLE
        if (text.isEmpty()) findViewById<TextView>(R.id.tv_option).visibility = View.GONE
        else findViewById<TextView>(R.id.tv_option).run {
            tag = companyId
            visibility = View.VISIBLE
            setText(text)
            setOnClickListener {
                // A real companyId (non-empty and not "0") opens a three-choice popup that reports
                // "0", "1" or "2". Without one, "0" is reported directly.
                if (companyId.isNotEmpty() && companyId != "0") {
                    // Popup x offset is a fifth of 130 dp to the left; at density 3, 390 px gives
                    // -78 px.
                    val width: Int = TSDKDensityUtils.dip2px(130)
                    if (pop == null)
                        pop = PopChoiceNew(this@WebActivity, width, TSDKDensityUtils.dip2px(180))
                    pop?.setOnClickListener {
                        if (it.id == R.id.tv_nor_new) {
                            callJsMethod(callbackMap["changeRoute"], "0")
                        } else if (it.id == R.id.tv_coach_new) {
                            callJsMethod(callbackMap["changeRoute"], "1")
                        } else {
                            callJsMethod(callbackMap["changeRoute"], "2")
                        }
                        pop?.dismiss()
                    }
                    pop?.showAsDropDown(this, -width / 5, 10)
                } else {
                    callJsMethod(callbackMap["changeRoute"], "0")
                }
            }
        }

    }

    //闪访列表
    private fun signList(params: JSONObject) {
        // The id, when present, is sent as the int extra "planId".
        if (params.isNull("id"))
            startActivity(Intent(this@WebActivity, TCalendarTodoListActivity::class.java))
        else startActivity(Intent(this@WebActivity, TCalendarTodoListActivity::class.java).putExtra("planId", params.optInt("id")))
    }

    //签到
    private fun signin(params: JSONObject) {
        // Both id and customerName are required; otherwise a toast is shown.
        if (!params.isNull("id") && !params.isNull("customerName"))
            startActivity(Intent(this@WebActivity, TScheduleSignInActivity::class.java).putExtra("planId", params.optInt("id")).putExtra("customerName", params.optString("customerName")))
        else TSDKToastUtils.show("缺少必要参数")
    }

    //保存二维码
    private fun saveQrCode(params: JSONObject) {
        // Both companyName and shareLink are required; a missing one does nothing.
        if (!params.isNull("companyName") && !params.isNull("shareLink")) {
            QrCodeUtils.saveQrCode(this, params.optString("shareLink"), params.optString("companyName"))
        }
    }

    //签退
    private fun signout(params: JSONObject) = signList(params)

    //其他模块页面
    private fun newWebPage(params: JSONObject) {
        if (!params.isNull("url"))
            startActivity(Intent(this, WebActivity::class.java).putExtra("flag_load_url_host", params.getString("url")).putExtra("flag_load_url_params", "&uid=" + TCacheRepository.uid() + "&ticket=" + TCacheRepository.ticket() + "&appversion=" + TSDKAppUtils.getAppVersionName() + "&appostype=android"))
    }

    //上传录音文件，延时2s
    private fun uploadRecord(params: JSONObject) {
        // Waits 2000 ms on the UI looper. A missing or zero planId, or a record file that does not
        // exist, uploads nothing.
        Handler(Looper.myLooper()!!).postDelayed({
            if (!params.isNull("planId")) {
                val planId = params.optInt("planId")

                if (planId != 0) {
                    RecordUtil.getRecordFile(planId.toString())?.apply {
                        if (exists()) {
                            MUploadRecord().upload(TApplication.getContext(), absolutePath, planId.toString())
                        }
                    }
                }
            }
        }, 2000)
    }

    /**
     * 接收JS调用广播
     */
    var jsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val jsScript = intent?.getStringExtra("js_script")
            Logs.e(LOG_TAG, "收到JS调用广播，调用方法为：$jsScript")
            webView?.apply {
                // A missing "js_script" extra returns without evaluating anything.
                evaluateJavascript(jsScript ?: return, null)
            }
        }
    }

    //展示客户打卡反馈弹窗
    private fun showFeedbackView(params: JSONObject) {
        if (!params.isNull("customerId")) {
            val customerId = params.optInt("customerId")
            val customerName = params.optString("customerName")
            val address = params.optString("addressDetail")
            TFeedbackDialog.showDialog(this, customerId, customerName, address, object : TFeedbackDialog.TFeedbackDialogCallback {
                override fun onFeedbackSuccess() {
                    // Reports success to the page, then refreshes NearBussinessActivity when it is
                    // the second entry in the SDK's activity list.
                    callJsMethod(callbackMap["showFeedbackView"], "true")
                    (TSDKActivityUtils.getActivityList().getOrNull(1) as? NearBussinessActivity)?.refresh()
                }
            })
        }
    }

    //保存文件
    private fun saveImage(params: JSONObject) {
        var base64Str: String? = null
        if (!params.isNull("base64Str")) {
            base64Str = params.optString("base64Str")
        }
        // Asks only for write storage permission. A missing or undecodable base64 string gives a
        // null bitmap and the "save failed" toast.
        TSDKPermission.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).onExplainRequestReason { scope: ExplainScope, permissionsToRequest: MutableList<String> -> scope.showRequestReasonDialog(DefaultDialog(this@WebActivity, permissionsToRequest)) }.onForwardToSettings { scope: ForwardScope, deniedList: List<String> -> scope.showForwardToSettingsDialog(deniedList, "申请权限", "去设置", "取消") }.setNeedToForbidRequestIn48Hours(false).explainReasonBeforeRequest().request { allGranted: Boolean, _: List<String>, _: List<String> ->
            if (allGranted) {
                val bm = base64ToBitmap(base64Str)
                if (bm != null) {
                    CommonUtils.saveImageToGallery(bm, this)
                    TSDKToastUtils.show("已保存到本地相册")
                } else {
                    TSDKToastUtils.show("保存失败")
                }
            } else {
                TSDKToastUtils.show("未获取保存权限，请先授权~")
            }
        }
    }

    //上传日志
    private fun uploadLog() {
        // Asks for confirmation, then reports success or failure of the upload as a toast.
        AlertDialog.Builder(this)
                .setMessage("是否上传日志？")
                .setNegativeButton("取消") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .setPositiveButton("确认") { dialog: DialogInterface, _: Int ->
                    TRemoteRepository.uploadLog(this) //上传日志
                            .subscribe(object : DefObserver<Boolean>() {
                                override fun onSuccess(t: Boolean) {
                                    TSDKToastUtils.show(if (t) "日志上传成功" else "日志上传失败")
                                }
                            })
                    dialog.dismiss()
                }.create().show()
    }

    //登出
    private fun logout() {
        AlertDialog.Builder(this).setMessage("是否注销？").setNegativeButton("取消") { dialog: DialogInterface, _: Int -> dialog.dismiss() }.setPositiveButton("确认") { dialog: DialogInterface, _: Int ->
            logoutAction()
            dialog.dismiss()
        }.create().show()
    }

    /**
     * Clears the cached session, opens login and finishes this screen.
     */
    private fun logoutAction() {
        TCacheRepository.logout()
        startActivity(Intent(this@WebActivity, LoginActivity::class.java))
        this@WebActivity.finish()
    }

    //返回并刷新页面
    private fun back() {
        // Broadcasts a reload so every open WebActivity, including this one, reloads before going
        // back.
        sendBroadcast(Intent("action_webview_reload"))
        realBack()
    }

    //返回版本号
    private fun getVersionName(params: JSONObject?) {
        // Reads the callback from the raw data object, not from callbackMap, and answers with this
        // package's versionName.
        val c = params?.getString("callback") ?: return
        callJsMethod(c, packageManager.getPackageInfo(packageName, 0).versionName)
    }

    //返回登录信息
    private fun sendLoginInfo(params: JSONObject?) {
        // Answers with JSON {"uid":…, "ticket":…}, both as strings.
        val map = mutableMapOf<String, String>()
        map["uid"] = TCacheRepository.uid().toString()
        map["ticket"] = TCacheRepository.ticket().toString()
        val c = params?.getString("callback") ?: return
        callJsMethod(c, Gson().toJson(map))
    }

    private fun checkUpgrade() {
        // Manual check: updateStatus 1 shows the upgrade dialog, and anything else, including
        // null, shows a toast that the app is up to date.
        TRemoteRepository.checkForUpdate(true, object : TReqCallback<TUpdateInfo>() {
            override fun onSuccess(result: TUpdateInfo?) {
                if (result == null || result.updateStatus != 1) {
                    TUniversalToast.showShort("当前已是最新版本")
                } else {
                    TUpgradeUtils.updateStrategyCache(result)
                    val tUpgradeDialog = TUpgradeDialog(this@WebActivity, result)
                    tUpgradeDialog.showDialog()
                    initDialog(tUpgradeDialog)
                }
            }
        })
    }

    /**
     * 自动检测更新
     */
    private fun autoCheckUpdate() {
        // When an earlier run stored the upgrade flag and a strategy id, it reports that id once
        // and clears the flag. After that, a silent check shows a dialog only when TUpgradeUtils
        // allows.
        if (TSDKSPUtils.getInstance().getBoolean("upgrade", false)
                && TSDKSPUtils.getInstance().contains("updateStrategyId")) {
            val updateStrategyId = TSDKSPUtils.getInstance().getInt("updateStrategyId")
            TRemoteRepository.updateReport(updateStrategyId, 3)
            TSDKSPUtils.getInstance().putBoolean("upgrade", false)
        }
        TRemoteRepository.checkForUpdate(false, object : TReqCallback<TUpdateInfo>() {
            override fun onSuccess(result: TUpdateInfo?) {
                TUpgradeUtils.updateStrategyCache(result)
                if (TUpgradeUtils.needShowUpgradeDialog()) {
                    val tUpgradeDialog = TUpgradeDialog(this@WebActivity, result)
                    tUpgradeDialog.showDialog()
                    initDialog(tUpgradeDialog)
                }
            }
        })
    }

    /**
     * 检测是否有未上传的录音
     */
    private fun checkUpload() {
        UploadRecord.checkUnUpload(this)
    }

    private fun initDialog(upgradeDialog: TUpgradeDialog?) {
        val attributes = upgradeDialog?.dialogInstance?.window?.attributes
        // Fixed width of 300 dp, with height wrapping the content.
        attributes?.width = TSDKDensityUtils.dip2px(300)
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        upgradeDialog?.dialogInstance?.window?.attributes = attributes
    }

    /**
     * 结束录音
     */
    private fun finishRecord(params: JSONObject) {
        // Returns "id" and "planId" to the caller; TCalendarTodoListActivity reads them for
        // UPDATE_RECORD.
        val resultIntent = Intent()
        resultIntent.putExtra("id", params.optString("id"))
        resultIntent.putExtra("planId", params.optString("planId"))
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    //base64转bitmap
    private fun base64ToBitmap(base64Data: String?): Bitmap? {
        // Null or empty input gives null. Invalid base64 throws, is caught and gives null. Bytes
        // that are not an image make decodeByteArray return null.
        return try {
            if (!base64Data.isNullOrEmpty()) {
                val bytes = Base64.decode(base64Data, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //返回webview内输入的公司信息
    private fun addCompanyInfo(params: JSONObject) {
        // Returns the page's params JSON unchanged under "companyInfo" and closes the screen.
        val resultIntent = Intent()
        resultIntent.putExtra("companyInfo", params.toString())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    //检查录音状态，并停止
    private fun checkForceStopRecord(params: JSONObject) {
        // Runs only while recording and when a last plan id exists. A reply with state 2 or more
        // stops recording for that id; state 1 or a null state (taken as 0) keeps it running.
        if (RecordUtil.isRecording()) {
            val lastPlanId = RecordUtil.getLastRecordPlanId()
            lastPlanId?.let {
                if (it.isNotEmpty()) {
                    TRemoteRepository.checkScheduleStatus(mutableListOf(it), object : TReqListCallback<List<CalendarTodoModel>>() {
                        override fun onSuccess(result: List<CalendarTodoModel>?, total: Int) {
                            if (result.isNullOrEmpty()) return

                            val state = result[0].state ?: 0
                            if (state >= 2) {
                                RecordUtil.stop(result[0].id.toString(), true)
                            }
                        }
                    })
                }
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    /**
     * The callback is optional. When it is absent, the request still runs but its result is
     * dropped.
     */
    private fun requestPermission(permissionList: List<String>, callback: ((allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit)? = null) {
        TSDKPermission.init(this).permissions(permissionList).explainReasonBeforeRequest().onExplainRequestReason { explainScope: ExplainScope, permissionsToRequest: MutableList<String> -> explainScope.showRequestReasonDialog(DefaultDialog(this@WebActivity, permissionsToRequest)) }.onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> -> scope.showForwardToSettingsDialog(deniedList, "申请权限", "去设置", "取消") }.setNeedToForbidRequestIn48Hours(false).request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String> -> callback?.invoke(allGranted, grantedList, deniedList) }

    }

    companion object {
        /**
         * A getter, so every access reads the current uid and ticket.
         */
        val params: Map<String, String>
            get() = mapOf(
                "uid" to TCacheRepository.uid().toString(),
                "ticket" to TCacheRepository.ticket().toString(),
                "appversion" to TSDKAppUtils.getAppVersionName(),
                "appostype" to "android")

        //为url追加参数
        @JvmStatic
        fun buildUrlWithParams(baseUrl: String, params: Map<String, String>): String {
            // appendQueryParameter encodes each value and adds it after any existing query. For
            // example, "/a?x=1" becomes "/a?x=1&uid=…&ticket=…".
            val uriBuilder = Uri.parse(baseUrl).buildUpon()
            for ((key, value) in params) {
                uriBuilder.appendQueryParameter(key, value)
            }
            return uriBuilder.toString()
        }

        @JvmStatic
        fun startWebActivity(context: Context, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            // Passed as flag_load_url_all, which init loads exactly as given.
            intent.putExtra("flag_load_url_all", buildUrlWithParams(url, params))
            context.startActivity(intent)
        }

        fun startWebActivity(context: Context, url: String, requestCode: Int) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("flag_load_url_all", buildUrlWithParams(url, params))
            // Starts nothing when the context is not an Activity.
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            }
        }
    }
}
