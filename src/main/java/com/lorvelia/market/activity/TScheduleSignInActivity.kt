/*
 * Signs the user in at a planned visit. It shows the customer, the time and the location, requires
 * one photo, and posts the sign-in with coordinates and any OCR text read from the photo. Adding a
 * photo uploads it and asks the server to OCR it; the text appears in mTvOCRText. Tapping sign-in
 * first calls checkUpdateAddress, which may show a dialog offering to update the stored address,
 * and only then calls realSignIn. realSignIn checks permissions, sends newOutSign, stores the
 * location, broadcasts a web reload, sets the SIGN_LOCATION_* result extras, starts recording and
 * finishes through showCheckInWarmingDialog. currentAddress and locationArray are refreshed at
 * start, by the refresh button and by "action_location" broadcasts.
 */
package com.lorvelia.market.activity

import android.Manifest.permission
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.luck.picture.lib.entity.LocalMedia
import com.obtenor.tmui.common.actionbar.TBaseActionBar
import com.mirovo.tmui.widget.dialog.TMUICommonDialog
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.OnFileChangeListener
import com.lorvelia.market.adapter.OnPhotoOriginalHook
import com.lorvelia.market.adapter.PhotosAdapter
import com.lorvelia.market.amap.location.LocationInfo
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.dialog.DialogUtils
import com.lorvelia.market.model.CheckUpdateAddressModel
import com.lorvelia.market.model.OCRText
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.record.RecordLocationManager
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.view.BottomUpDialog
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp
import com.lorvelia.supreme.sdk.upload.UploadBean
import com.lorvelia.supreme.sdk.upload.UploadResponse
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedList

/**
 * Result-extra keys that TCalendarTodoListActivity reads when this screen returns for
 * START_FROM_TODO_LIST.
 */
const val SIGN_LOCATION_NEW_ADDRESS = "signLocationNewAddress"
const val SIGN_LOCATION_OLD_ADDRESS = "signLocationOldAddress"
const val SIGN_LOCATION_PLAN_ID = "signLocationPlanId"
const val SIGN_LOCATION_LAT = "signLocationLat"
const val SIGN_LOCATION_LNG = "signLocationLng"

class TScheduleSignInActivity: BaseActivity(), View.OnClickListener, TBaseActionBar.OnTitleBarClickListener {

    /**
     * From the "planId" extra, or 0 when absent. It is sent with every address and sign-in
     * request.
     */
    private var planId: Int = 0
    private lateinit var mBtnSignIn: TMUIRoundButton
    private lateinit var mTvLocation: TextView
    private lateinit var mTvRefreshLocation: TextView
    private lateinit var mActionBar: TBaseActionBar
    private lateinit var mTvCustomerName: TextView
    private lateinit var mTvSignInTime: TextView
    private lateinit var rvCamera: RecyclerView
    private lateinit var adapter: PhotosAdapter

    /**
     * Holds the ocr_title prefix followed by the OCR text; getOriginalOCRContent strips the prefix
     * again before sending.
     */
    internal lateinit var mTvOCRText:TextView
    private lateinit var progressDialog: ProgressDialog
    /**
     * 4 shl 20 is 4 × 1,048,576 = 4,194,304 bytes.
     */
    private val maxOCRSize = 4L shl 20

    private  var currentAddress: String?=null
    private  var oldAddress: String?=null  //签到之前的地址
    /**
     * Stored as [longitude, latitude] and read by index in every request.
     */
    private  var locationArray: DoubleArray? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_schedule_sign_in)
        registerReceiver(receiver, IntentFilter("action_location"))
        initViews()
        initData()
    }

    private fun initViews() {
        progressDialog = ProgressDialog(this)
        mActionBar = findViewById(R.id.ab_act_schedule_sign_in)
        mActionBar.setOnTitleBarClickListener(this)
        mTvCustomerName = findViewById(R.id.tv_customer_name_act_schedule_sign_in)
        mTvRefreshLocation = findViewById(R.id.tv_refresh_location_act_schedule_sign_in)
        mTvRefreshLocation.setOnClickListener(this)
        mTvLocation = findViewById(R.id.tv_location_act_schedule_sign_in)
        mTvSignInTime = findViewById(R.id.tv_sign_in_time_act_schedule_sign_in)
        rvCamera = findViewById(R.id.rv_camera)
        // Taken once when the screen opens; it is not updated afterwards.
        mTvSignInTime.text = TSDKTimeUtils.millis2String( System.currentTimeMillis(), SimpleDateFormat("yyyy-MM-dd HH:mm"))
        mBtnSignIn = findViewById(R.id.btn_sign_in_act_schedule_sign_in)
        mBtnSignIn.setOnClickListener(this)
        mTvOCRText = findViewById(R.id.tv_ocr_result)
        rvCamera.layoutManager = GridLayoutManager(this, 4)
        adapter = PhotosAdapter()
        // Only one photo is allowed, so only urls[0] is ever sent to OCR.
        adapter.maxCount = 1
        adapter.onPhotoOriginalHook = object : OnPhotoOriginalHook {
            override fun onHook(picList: List<LocalMedia>) {
                val fileList = mutableListOf<String>()
                picList.forEach {
                    // The return leaves onHook entirely, so a single photo with no path cancels
                    // the whole upload.
                    val path = it.compressPath ?: it.realPath ?: return // 理论有应该不会为null, 当返回，说明图片有问题
                    fileList.add(path)
                }
                // 解析OCR
                showLoading()
                TRemoteRepository.newUploadFileList(
                    context = this@TScheduleSignInActivity,
                    picUrls = fileList,
                    callback = object : OnUploadCallbackImp() {

                        override fun onUploadResponse(
                            response: UploadResponse?,
                            originalData: MutableList<File>?,
                            urls: MutableList<String>?,
                            noHostUrl: MutableList<String>?
                        ) {
                            super.onUploadResponse(response, originalData, urls, noHostUrl)
                            // Any failed file, or a missing or empty url list, just closes the
                            // loading dialog and leaves the OCR view as it was.
                            if (null == response || !response.isAllSuccess || null == urls || urls.size <= 0) {
                                closeLoading()
                                return
                            }

                            TRemoteRepository.ocrPicForTitle(urls[0], object :
                                TReqCallback<OCRText>() {
                                override fun onSuccess(result: OCRText?) {
                                    // 有识别内容时才显示
                                    if (result != null && !TextUtils.isEmpty(result.text)) {
                                        mTvOCRText.apply {
                                            visibility = View.VISIBLE
                                            text = getOCRShowStr(result.text)
                                        }
                                    }
                                    closeLoading()
                                }

                                override fun onError(error: Error?) {
                                    super.onError(error)
                                    TUniversalToast.showShort(error?.errorMsg ?: "OCR识别出错")
                                    // On OCR failure the default OCR text is shown with the same
                                    // prefix, so sign-in still has something to send.
                                    mTvOCRText.apply {
                                        visibility = View.VISIBLE
                                        text = getOCRShowStr(getString(R.string.ocr_default))
                                    }
                                    closeLoading()
                                }
                            })
                        }

                        override fun onUploadError(error: Error?) {
                            super.onUploadError(error)
                            closeLoading()
                        }

                        override fun onUploadFailure(
                            count: Int,
                            index: Int,
                            originalData: File?,
                            upload: UploadBean?
                        ) {
                            super.onUploadFailure(count, index, originalData, upload)
                            closeLoading()
                            // A failed upload removes the photo, so the user must take it again
                            // before signing in.
                            adapter.datas.clear()
                            adapter.notifyDataSetChanged()
                            mTvOCRText.apply {
                                text = ""
                                visibility = View.GONE
                            }
                        }

                        override fun onUploadEnd() {
                            super.onUploadEnd()

                        }
                    }
                )
            }

        }
        adapter.onFileChangeListener = object : OnFileChangeListener {
            override fun onAdd(picList: LinkedList<PicutureModel>) {
                // 不处理
            }

            // Removing the photo also hides its OCR text, which keeps the two in step.
            override fun onDel(picList: LinkedList<PicutureModel>, pic: PicutureModel?) {
                mTvOCRText.apply {
                    text = ""
                    visibility = View.GONE
                }
            }
        }
        rvCamera.adapter = adapter
    }

    private fun initData() {
        planId = intent.getIntExtra("planId", 0)
        // If a recording is running and the popup config is enabled, the user must either stop it
        // (which == 1) or leave the screen.
        if(DataSet.recordingPopupConfigModel?.enabled == true && RecordUtil.isRecording()){
            DialogUtils.showFinishDialog(this, planId.toString()) { dialog, which ->
                if (which == 1) {
                    RecordUtil.stop()
                } else {
                    finish()
                }
            }
        }
        val customerName = intent.getStringExtra("customerName")
         oldAddress = intent.getStringExtra("oldAddress")
        mTvCustomerName.text = customerName
        getLocation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_refresh_location_act_schedule_sign_in -> {
                getLocation()
            }
            R.id.btn_sign_in_act_schedule_sign_in -> {
                // Without a photo, sign-in is refused. Otherwise the server first decides whether
                // to offer an address update; a missing location is sent as "" and 0.0.
                if (adapter.datas.isEmpty()) {
                    TSDKToastUtils.show("请进行拍照后再签到")
                } else {
                    TRemoteRepository.checkUpdateAddress(currentAddress?:"", planId, locationArray?.get(0)?:0.0, locationArray?.get(1)?:0.0, object : TReqCallback<CheckUpdateAddressModel>() {
                        override fun onSuccess(result: CheckUpdateAddressModel?) {
                            // 提示更新详细地址
                            if(result?.showStatus == true){
                                showUpdateAddressDialog(result)
                            }else{
                                realSignIn()
                            }
                        }

                        override fun onError(error: Error?) {
                            super.onError(error)
                            TUniversalToast.showShort("网络异常，请重新请求")
                        }
                    })
                }
            }
        }
    }

    /**
     * Nothing happens unless all three permissions are granted.
     */
    private fun realSignIn(){
        requestPermission { granted ->
            if (granted) {
                showLoading()
                val datas: LinkedHashMap<String, Any> = LinkedHashMap<String, Any>()
                datas["planId"] = planId
                datas["address"] = currentAddress?:""
                // Sends the OCR text without its prefix, or the default OCR text when the view is
                // empty.
                datas["doorOcrTxt"] = getOriginalOCRContent(mTvOCRText.text?.toString()?:"")
                // xaxis is longitude and yaxis is latitude, following the array order.
                datas["xaxis"] = locationArray?.get(0)?:0.0
                datas["yaxis"] = locationArray?.get(1)?:0.0
                TRemoteRepository.newOutSign(this@TScheduleSignInActivity, datas, adapter.datas, object :
                    TRemoteRepository.OnOutSignCallback {
                    override fun onSuccess() {
                        TApplication.getContext().closeLoading()
                        TSDKToastUtils.show("签到成功")
                        // LatLng takes latitude first, so the indices are swapped. A null
                        // locationArray throws here, but the catch lets sign-in continue.
                        try {
                            RecordLocationManager.getInstance().signInLocation
                                .put(planId.toString() + "", LatLng(locationArray!!.get(1), locationArray!!.get(0)))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // Reloads every registered WebActivity page.
                        sendBroadcast(Intent("action_webview_reload"))
                        // Without a location, no result is set and the caller sees the default
                        // cancelled result.
                        if (locationArray != null) {  //将签到的经纬度传回之前的页面
                            val intent = Intent().apply {
                                putExtra(SIGN_LOCATION_LNG, locationArray!!.get(0))
                                putExtra(SIGN_LOCATION_LAT, locationArray!!.get(1))
                                putExtra(SIGN_LOCATION_PLAN_ID, planId)
                                putExtra(SIGN_LOCATION_NEW_ADDRESS, currentAddress?:"")
                                putExtra(SIGN_LOCATION_OLD_ADDRESS, oldAddress?:"")
                            }
                            setResult(RESULT_OK, intent)
                        }
                        // Recording is keyed by plan id. The dialog that follows finishes the
                        // screen, at once when the config is disabled.
                        record(mTvCustomerName.text.toString(), planId.toString())
                        showCheckInWarmingDialog(mTvCustomerName.text.toString(),planId.toString())
                    }

                    override fun onFailure(errorMsg: String) {
                        TApplication.getContext().closeLoading()
                    }
                })
            }
        }
    }

    override fun onTitleBarClick(
        view: View?,
        action: Int,
        extra: Int,
        successMsg: String?
    ) {
        when (action) {
            TBaseActionBar.ACTION_LEFT_BACK -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog does not outlive the activity.
        progressDialog.dismiss()
        unregisterReceiver(receiver)
    }

    private val receiver = object : BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "action_location" -> {
                    getLocation()
                }
                else -> {}
            }
        }
    }

    /**
     * With no location fix, the address, text and coordinates keep their previous values.
     */
    fun getLocation(){
        val location: LocationInfo? = TApplication.getContext().getLocation(true)
        if(null == location) return
        currentAddress = location.address
        mTvLocation.text = currentAddress
        locationArray = doubleArrayOf(location.longitude, location.latitude)
    }

    /**
     * 处理权限申请
     */
    private fun requestPermission(callback: (Boolean) -> Unit) {
        TSDKPermission.init(this)
            .permissions(
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.RECORD_AUDIO
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason(object : ExplainReasonCallback {
                override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>) {
                    scope.showRequestReasonDialog(DefaultDialog(this@TScheduleSignInActivity, deniedList))
                }
            })
            .onForwardToSettings(object : ForwardToSettingsCallback {
                override fun onForwardToSettings(scope: ForwardScope, deniedList: MutableList<String>) {
                    if (deniedList.contains(permission.RECORD_AUDIO)) {
                        scope.showForwardToSettingsDialog(deniedList, "请授权使用麦克风权限，否则将无法使用录音功能", "去开启", "取消")
                    }
                }
            })
            .setNeedToForbidRequestIn48Hours(false)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: MutableList<String>,
                    deniedList: MutableList<String>
                ) {
                    callback.invoke(allGranted)
                }
            })
    }

    /**
     * Starts recording under the plan id once permissions are granted; otherwise it shows a toast.
     */
    fun record(itemTitle: String?, itemId: String) {
        requestPermission { granted ->
            if (granted) {
                RecordUtil.start(itemId)
            } else {
                Toast.makeText(
                    this@TScheduleSignInActivity,
                    "请授权使用麦克风权限，否则将无法使用录音功能", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * With an enabled config, shows a blocking dialog built from the title, remarks and content
     * lines, and its confirm button finishes the screen. Without it, the screen finishes at once.
     */
    internal fun showCheckInWarmingDialog(itemTitle: String, itemId: String){
        //在线以及更新签到入店弹窗
        val configModel = DataSet.recordingPopupConfigModel
        if(configModel != null && configModel.enabled){
            var dialog : TMUICommonDialog?=null
            val builder = TMUICommonDialog.TMUICommonDialogBuilder(this)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_check_in_warming, null)
            val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
            val tvDescription = dialogView.findViewById<TextView>(R.id.tv_description)
            val contentContainer = dialogView.findViewById<LinearLayout>(R.id.ll_content_container)
            tvTitle.text = configModel.title
            tvDescription.text = configModel.remarks

            val contents = configModel.contentList
            if (!contents.isNullOrEmpty()) {
                contentContainer.removeAllViews() // 避免重复添加
                for (content in contents) {
                    val itemView = LayoutInflater.from(this).inflate(R.layout.item_check_in_warm, contentContainer, false)
                    val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
                    tvContent.text = content
                    contentContainer.addView(itemView)
                }
            }


            builder.setContentView(dialogView)
                .setOnClickListener(R.id.btn_confirm) {
                    dialog?.dismiss()
                    finish()
                }
                .setCanceledOnTouchOutside(false)
            builder.setCancelable(false)
            dialog = builder.create()
            dialog.show()
            // 设置弹窗宽度
            val window = dialog.window!!
            val layoutParams = window.attributes
            // Width is the screen width minus 40 dp. For example, 1080 px at density 3 gives 1080
            // − 120 = 960 px.
            layoutParams.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
            window.attributes = layoutParams
        }else{
            finish()
        }
    }


    /**
     * Both buttons lead to realSignIn. Confirm first sends updateAddressBeforeSignIn without
     * waiting for its reply; cancel signs in with the stored address unchanged.
     */
    private fun showUpdateAddressDialog(data: CheckUpdateAddressModel?){
        if (data == null) {
            return
        }
        var dialog : TMUICommonDialog?= null
        val builder = TMUICommonDialog.TMUICommonDialogBuilder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_address, null)
        val tvCompanyName = dialogView.findViewById<TextView>(R.id.tv_company_name)
        val tvDescription = dialogView.findViewById<TextView>(R.id.tv_description)
        tvDescription.text = data?.prompt
        tvCompanyName.text = data?.title
        val contentContainer = dialogView.findViewById<LinearLayout>(R.id.ll_content_container)

        val contents = data?.textList
        if (!contents.isNullOrEmpty()) {
            contentContainer.removeAllViews() // 避免重复添加
            for (data in contents) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.item_update_address_data, contentContainer, false)
                val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
                val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
                tvTitle.text = data.title
                tvContent.text = data.content
                contentContainer.addView(itemView)
            }
        }
        builder.setContentView(dialogView)
            .setText(R.id.btn_confirm, data?.confirmText)
            .setText(R.id.btn_cancel,data?.cancelText)
            .setOnClickListener(R.id.btn_confirm) {
                // 更新地址
                TRemoteRepository.updateAddressBeforeSignIn(currentAddress?:"", planId, locationArray?.get(0)?:0.0, locationArray?.get(1)?:0.0,
                    object : TReqCallback<Any>() {
                        override fun onSuccess(result: Any?) {}
                    })
                realSignIn()
                dialog?.dismiss()
            }
            .setOnClickListener(R.id.btn_cancel) {
                realSignIn()
                dialog?.dismiss()
            }
            .setCanceledOnTouchOutside(false)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.show()
        // 设置弹窗宽度
        val window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
        window.attributes = layoutParams
    }

    /**
     * Cancel finishes the screen; OK only runs the callback. Touches outside do not close the
     * dialog.
     */
    fun showRecorderOccupiedDialog(context: Context, msg: String,subtitle: String, callback: (() -> Unit)? = null) {
        val root = LayoutInflater.from(context).inflate(R.layout.record_stop_dialog,null)
        root.findViewById<TextView>(R.id.tv_ok).text = "好的"
        val dialog = BottomUpDialog(context, root, Gravity.CENTER)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        root.findViewById<TextView>(R.id.tv_title).text = msg
        root.findViewById<TextView>(R.id.tv_title_sub).text = subtitle
        root.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        root.findViewById<View>(R.id.tv_ok).setOnClickListener {
            dialog.dismiss()
            callback?.invoke()
        }
    }

    /**
     * Showing twice has no effect, and touching outside does not hide the dialog.
     */
    private fun showLoading() {
        progressDialog.let {
            if (!it.isShowing) {
                it.setCanceledOnTouchOutside(false)
                it.show()
            }
        }

    }

    internal fun closeLoading() {
        progressDialog.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    internal fun getOCRShowStr(content: String):String{
        return getString(R.string.ocr_title) + content
    }

    /**
     * Inverse of getOCRShowStr: every occurrence of the title is removed. Empty text gives the
     * default OCR string, so the server never receives "".
     */
    private fun getOriginalOCRContent(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return getString(R.string.ocr_default)
        }
        val title = getString(R.string.ocr_title)
        return str.replace(title, "")
    }
}
