/*
 * Fills in one meeting task, a list of typed form items (pictures, a voice recording, text,
 * customers, designers, a time) built from a MeetingConfigModel, and keeps a draft and a queued
 * submission for it. Startup takes the model from a "taskDetail" extra, from a JSON draft in
 * shared preferences under cacheId, or from the server by configId. initViews then inflates one
 * view per item, and each view writes edits straight back into its DayProcessRelateVO. Submitting
 * checks the required items, makes sure the recording is uploaded, saves the draft and queues a
 * RequestDataTask. Closing saves, clears or skips the draft through finish(Int). Subclasses extend
 * the screen through open hooks such as addItem, addTitle, loadPageData and getDayModulesData.
 */
package com.lorvelia.market.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.mirovo.tmui.widget.dialog.TMUICommonDialog
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.OnFileChangeListener
import com.lorvelia.market.adapter.PhotosAdapter
import com.lorvelia.market.adapter.SelectDesignerAdapter
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.common.RequestDataTask
import com.lorvelia.market.dialog.SelectDialog
import com.lorvelia.market.model.DayModules
import com.lorvelia.market.model.DesignerModel
import com.lorvelia.market.model.MeetingConfigModel
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.record.MUploadRecord
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.universaltask.UniversalExecuteTaskManagerSingleton
import com.lorvelia.market.util.DateTimePicker
import com.lorvelia.market.util.PlayController
import com.lorvelia.market.util.PlayManager
import com.lorvelia.market.util.UploadProgressUtil
import com.lorvelia.market.view.BottomUpDialog
import com.lorvelia.market.view.PicPreviewDialog
import com.lorvelia.market.view.ProgressColorAnimView
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKFileUtils
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils
import com.zlw.main.recorderlib.recorder.listener.OnRecordCallback

import java.util.LinkedList

import org.json.JSONObject

private const val STATUS_RECORD_IDLE = 0
private const val STATUS_RECORDING = 1
private const val STATUS_RECORD_PAUSE = 2
private const val STATUS_PLAY_IDLE = 3
private const val STATUS_PLAYING = 4
private const val PAGE_MODE_CREATE = 0//新建页面
private const val PAGE_MODE_CACHE = 1//录音记录
private const val PAGE_MODE_EDIT = 2//编辑页面
/**
 * Modes taken by finish(Int). The default mode just closes. The save modes write the draft, and
 * one of them also queues it for background commit. The clear mode removes the draft and the
 * upload state.
 */
private const val FINISH_DEFAULT = 0
private const val FINISH_SAVE_CACHE = 1
private const val FINISH_SAVE_CACHE_AND_WAITING_FOR_COMMIT = 2
private const val FINISH_CLEAR_CACHE = 3

open class MeetingRecordActivity : BaseActivity() {
    open lateinit var mLlItemContainer: LinearLayout
    open var data: MeetingConfigModel? = null
    /**
     * Comes from the intent. It is also the fallback draft key and the id placed in the shared
     * processing set.
     */
    open var configId = 0
    var txtSelectTitle: TextView? = null
    var selectDesignerAdapter: SelectDesignerAdapter? = null

    open var pageMode = 0 //0 正常模式  1 缓存模式  2 预览模式

    /**
     * 当前播放数据view相关
     */
    private var playController: PlayController? = null
    private var recordingItemView: View? = null


    /**
     * 是否已经上传成功
     */
    open var isUpload = false

    open var dayModules: DayModules? = null
    /**
     * The number of items that addItem adds before the configured list. It is added to each
     * 1-based position to give the displayed serial number: with an offset of 2, the third
     * configured item shows 5.
     */
    var indexOffset = 0
    val ids = mutableListOf<Int>() // 记录已添加到列表的客户id，防止重复添加
    private lateinit var loading: ProgressDialog
    val tempCompanyList: MutableList<MeetingConfigModel.CompanyInfo> = mutableListOf() //带提交的客户信息bean
    private var companyLayout: LinearLayout? = null
    /**
     * Set by startSubmit so that a second tap is ignored while a submission is being checked or
     * queued. It is reset when validation fails or when the queued task reports back.
     */
    var isSubmit = false
    val selectDialog: SelectDialog = SelectDialog()
    /**
     * initCompany and initSelectDesigner both overwrite this with their item's maxLimit, so
     * whichever of the two comes later in the list sets the cap used by addCompanyInfoItem.
     */
    private var maxCompanyInfoSize = 20 //最大添加客户数 次数都是默认数
    private var maxCompanyInfoTip = ""

    private var startRecordingMills: Long = 0
    var selectDesigner = mutableListOf<DesignerModel>()

    /**
     * 需要提交
     */
    private var needCommitAfterUpload = false
    /**
     * Built once by showUploadDialog and reused on later calls.
     */
    private var uploadDialog: TMUICommonDialog? = null

    private val interruptMinMills = 600

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_meeting_record)
        loading = ProgressDialog(this)
        loading.setCanceledOnTouchOutside(false)
        loading.setTitle("提交中...")
        // -1 marks a missing extra.
        configId = intent.getIntExtra("configId", -1)
        if (configId == -1) {
            TUniversalToast.showShort("参数错误")
            finish(FINISH_DEFAULT)
        }
        // A configId still in the background processing set was queued for background commit and
        // not yet cleared, so this screen refuses to open it.
        if (UniversalExecuteTaskManagerSingleton.processConfigIdSet.contains(configId.toString())) {
            TUniversalToast.showShort("正在处理中，请稍后")
            finish(FINISH_DEFAULT)
        }
        selectDialog.setFragmentManager(supportFragmentManager)
        // Keeps selectDesigner in step with the picker dialog. A selected designer is added only
        // if no entry has the same accountId, and a deselected one is removed by accountId. The
        // section title is shown only while the list is not empty.
        selectDialog.setOnSelectDesigner { designerModel ->
            if (designerModel.isSelect) {
                var flag = false
                for (defectModel in selectDesigner) {
                    if (designerModel.accountId == defectModel.accountId) {
                        flag = true
                    }
                }
                if (!flag) {
                    selectDesigner.add(designerModel)
                }
            } else {
                removeSelectDesigner(designerModel)
            }
            if (selectDesigner.size == 0) {
                txtSelectTitle?.visibility = View.GONE
            } else {
                txtSelectTitle?.visibility = View.VISIBLE
            }
            selectDesignerAdapter?.refresh(selectDesigner)
        }
        // initParam is a subclass hook and runs before initData starts loading.
        initParam()
        initData()
    }

    /**
     * ================(缓存相关保存部分)===================
     */
    private fun saveCache(data: MeetingConfigModel?) {
        if (data == null) {
            return
        }
        // Stores the current designer and customer lists on the model so the draft reflects the
        // present selections.
        data.selectDesigner = selectDesigner
        data.customerList = tempCompanyList
        // Clears the isNext and isAdded flags on every column before serialising, so a restored
        // draft starts with both flags false.
        if (dayModules != null && dayModules!!.items != null) {
            for (bean in dayModules!!.items) {
                for (col in bean.cols) {
                    col.isNext = false
                    col.isAdded = false
                }
            }
        }

        data.dayModules = dayModules
        // The draft is the whole model as JSON in the UNIVERSAL_REQUEST preferences under cacheId;
        // initData reads it back from the same key.
        TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").putString(
            cacheId,
            Gson().toJson(data)
        )
    }

    private fun clearCache() {
        // Resets the playback position and the stored upload link for this recording and deletes
        // the draft. It also takes the configId out of the processing set so the task can be
        // opened again.
        RecordUtil.setLastPlayTime(data?.meetingRecordId, 0, 0)
        RecordUtil.setUploadUrl(data?.meetingRecordId, "")
        TSDKSPUtils.getInstance("UNIVERSAL_REQUEST").remove(cacheId)
        UniversalExecuteTaskManagerSingleton.processConfigIdSet.remove(configId.toString())
    }


    private fun webViewRefreshCallback() {
        // Only tasks with a relateCode send a broadcast asking a web view to run its refresh
        // script.
        if (!TextUtils.isEmpty(data?.relateCode)) {
            val intent = Intent(
                "action_web_view_call_js_script"
            )
            intent.putExtra(
                "js_script", "javascript:window.schedularRefresh('toCheckPage')"
            )
            TApplication.getContext().sendBroadcast(intent)
        }
    }

    /**
     * 销毁页面
     * @param finishMode 结束模式   1 保存缓存后退出  2 加入后台处理队列并保存缓存后退出  3 清空数据退出  其他 直接退出
     */
    private fun finish(finishMode: Int) {
        // Every exit path sets RESULT_OK and notifies the web view before it handles the chosen
        // mode.
        setResult(RESULT_OK)
        webViewRefreshCallback()
        when (finishMode) {
            FINISH_SAVE_CACHE -> {
                if (data != null) {
                    saveCache(data)
                }
            }
            FINISH_SAVE_CACHE_AND_WAITING_FOR_COMMIT //后台上传需要将当前任务记录id加入处理队列中
            -> if (data != null) {
                // Flags the draft as waiting for commit and adds the configId to the processing
                // set, which onCreate checks to refuse reopening this task.
                data!!.waitingForCommit = true
                UniversalExecuteTaskManagerSingleton.processConfigIdSet.add(configId.toString())
                saveCache(data)
            }
            FINISH_CLEAR_CACHE -> {
                clearCache()
            }
            else -> {
            }
        }

        // Playback is stopped and the recorded duration reset on every exit, whatever the mode.
        PlayManager.getInstance().stop()
        DataSet.recordDuration = 0
        // Calls the superclass finish directly. Calling finish() here would loop back through the
        // override below.
        super.finish()
    }

    /**
     * 正常结束，不保存缓存
     */
    override fun finish() {
        // Sends plain finish() calls through finish(FINISH_DEFAULT). They still get the web view
        // refresh and the playback stop, but the draft is never touched.
        setResult(RESULT_OK)
        finish(FINISH_DEFAULT)
    }

    open fun initData() {
        val data = intent.getStringExtra("taskDetail")
        // The source decides the mode. A taskDetail extra wins (mode 2), then a stored draft (mode
        // 1); otherwise the server copy is fetched.
        if (!TextUtils.isEmpty(data)) {
            pageMode = 2
            this.data = Gson().fromJson(data, MeetingConfigModel::class.java)
            getPageData(true)
        } else {
            val cache = TSDKSPUtils.getInstance(
                "UNIVERSAL_REQUEST"
            ).getString(cacheId, "")
            if (!TextUtils.isEmpty(cache)) {
                pageMode = 1
                this.data = Gson().fromJson(cache, MeetingConfigModel::class.java)
                // A draft restores the designer selection and dayModules saved by saveCache; the
                // !! expects the draft to carry a designer list.
                selectDesigner = this.data?.selectDesigner!!
                dayModules = this.data?.dayModules
                getPageData(true)
            } else {
                getPageData(false)
            }
        }
    }

    open fun getPageData(isCache: Boolean) {
        // onEnd runs after the request whether or not onSuccess set dayModules, so a failed fetch
        // keeps any dayModules restored from the draft.
        getDayModulesData(object : TReqCallback<DayModules>() {
            override fun onSuccess(result: DayModules) {
                dayModules = result
            }

            override fun onEnd() {
                super.onEnd()
                if (isCache) {
                    loadPageData()
                    // For a stored model, isUploadingRecord decides whether initViews opens the
                    // upload dialog straight away.
                    initViews(data?.isUploadingRecord ?: false)
                    getTitleData()
                } else {
                    requestData()
                }
            }
        })
    }

    open fun getDayModulesData(callback: TReqCallback<DayModules>) {
        // The base version fetches nothing and ends at once, which leaves dayModules as it was.
        callback.onEnd()
    }


    open fun requestData() {
        TRemoteRepository.findByConfigId(
            configId,
            object : TReqCallback<MeetingConfigModel>() {
                override fun onSuccess(result: MeetingConfigModel?) {
                    if (result != null) {
                        // A server copy starts in mode 0. A null result or an error closes the
                        // screen without saving.
                        pageMode = 0
                        data = result
                        loadPageData()
                        initViews()
                    } else {
                        finish(FINISH_DEFAULT)
                    }
                }

                override fun onError(error: com.lorvelia.supreme.sdk.net.Error?) {
                    super.onError(error)
                    finish(FINISH_DEFAULT)
                }
            })
    }

    open fun initParam() {}
    open fun initViews(needShowLoading: Boolean = false) {
        mLlItemContainer = findViewById(R.id.ll_content)
        // Removes views from any earlier build so items are not added twice.
        mLlItemContainer.removeAllViews()
        initTitle(data!!.taskName, data!!.taskRequire)
        // addItem returns the count that shifts every serial number below.
        indexOffset = addItem(mLlItemContainer, dayModules)
        val size = data!!.dayProcessRelateVOList.size
        for (i in 0 until size) {
            val vo = data!!.dayProcessRelateVOList[i]
            // Positions are 1-based: the item at index i is built with i + 1, and each init method
            // looks it up again at position - 1. Subtypes without a case get no view.
            when (vo.taskSubType) {
                1, 4 -> initPicItem(
                    i + 1,
                    vo.taskSubType
                )
                2 -> initRecordItem(i + 1)
                3 -> initRichText(i + 1)
                5 -> initCompany(i + 1)
                6 -> initSelectDesigner(i + 1)
                1001 -> initTimeView(i + 1)
            }
        }
        // When a draft was saved during an upload, the upload dialog opens at once and the submit,
        // close and back buttons are not wired.
        if (needShowLoading) {
            showUploadDialog()
        } else {
            findViewById<View>(R.id.btn_submit).setOnClickListener {
                setRecordSubmit() //设置录制完而没有上传成功的录制文件链接
                // An active recording must be stopped first, and an upload in progress shows its
                // dialog. Only when neither applies does submission start.
                if (RecordUtil.isRecording(data?.meetingRecordId.toString())) {
                    showStopRecordingDialog()
                    return@setOnClickListener
                }
                if (isRecordUploading(data?.meetingRecordId.toString())) {
                    showUploadDialog()
                } else {
                    startSubmit()
                }
            }
            findViewById<View>(R.id.btn_close).setOnClickListener { showCloseDialog() }
            findViewById<View>(R.id.iv_back).setOnClickListener { showCloseDialog() }
        }
    }

    private fun setRecordSubmit() {
        val url = RecordUtil.getUploadUrl(data?.meetingRecordId)
        // Applies only after a finished upload with a stored link. The link fills each recording
        // item whose contentList is null or empty, and existing content is left alone.
        if (isUpload && !TextUtils.isEmpty(url)) {
            for (vo in data!!.dayProcessRelateVOList) {
                if (vo.taskSubType == 2) { //录音项没有数据时写入它的上传链接
                    if (vo.contentList == null) {
                        vo.contentList = mutableListOf(url)
                    } else {
                        if (vo.contentList.isEmpty()) {
                            vo.contentList.add(url)
                        }
                    }
                }
            }
        }
    }

    open fun addItem(
        layout: LinearLayout,
        dayModules: DayModules?
    ): Int {
        // Hook for subclasses to add their own items. The return value becomes indexOffset, which
        // is 0 here.
        return 0
    }

    // 页面标题
    private fun initTitle(title: String, content: String) {
        val view =
            LayoutInflater.from(this).inflate(R.layout.item_meeting_title, null) as ConstraintLayout
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        tvTitle.text = title
        tvDesc.text = content
        mLlItemContainer.addView(view)
        // The title view is added but its text is hidden; addTitle receives the title instead.
        tvTitle.visibility = View.GONE //隐藏
        addTitle(title)
    }

    open fun addTitle(title: String) {}


    open fun loadPageData() {}

    //初始化图片类型
    private fun initPicItem(
        i: Int,
        taskSubType: Int
    ) {
        val data = this.data!!.dayProcessRelateVOList[i - 1]
        val view =
            LayoutInflater.from(this).inflate(R.layout.item_meeting_type_pic, null) as FrameLayout
        initSerialNum(view, i, data)
        setItemLayoutParams(view)
        val rvPic = view.findViewById<RecyclerView>(R.id.rv_pic)
        val tvContent = view.findViewById<TextView>(R.id.txt_tip)
        if (!TextUtils.isEmpty(data.titleTip)) {
            tvContent.text = data.titleTip
            tvContent.visibility = View.VISIBLE
        } else {
            tvContent.visibility = View.GONE
        }
        // Four photos per row.
        rvPic.layoutManager = GridLayoutManager(this, 4)
        rvPic.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        // The first argument is 1 for subtype 4 and 0 for subtype 1. The limit is floored at -1,
        // so a maxLimit of -5 is passed as -1.
        val photosAdapter =
            PhotosAdapter(
                if (taskSubType == 4) 1 else 0,
                Math.max(data.maxLimit, -1),
                object : OnFileChangeListener {
                    // Each change in the grid replaces the item's pictureList, which validation
                    // and the draft then read.
                    override fun onFileChange(pictureList: LinkedList<PicutureModel>) {
                        data.pictureList = pictureList
                    }
                }
            )
        rvPic.adapter = photosAdapter
        // A stored pictureList is shown as it is. Otherwise each link in contentList becomes a
        // PicutureModel with that remotePath, and the new list is kept on the item.
        if (data.pictureList != null && data.pictureList.isNotEmpty()) {
            photosAdapter.datas = data.pictureList
        } else if (data.contentList != null && data.contentList.isNotEmpty()) {
            data.pictureList = LinkedList<PicutureModel>()
            for (j in data.contentList.indices) {
                val model = PicutureModel()
                model.remotePath = data.contentList[j]
                data.pictureList.add(model)
            }
            photosAdapter.datas = data.pictureList
        }
        mLlItemContainer.addView(view)
    }

    private fun removeSelectDesigner(designerModel: DesignerModel) { //取消添加了的设计师
        var removeItem: DesignerModel? = null
        for (model in selectDesigner) {
            if (model.accountId == designerModel.accountId) //根据accountId区分用户
            {
                removeItem = model
            }
        }
        if (removeItem != null) { //将取消了底部数据的设计师从集合中移除
            selectDesigner.remove(
                removeItem
            )
        }
    }

    //选择设计师
    private fun initSelectDesigner(i: Int) {
        val data = this.data!!.dayProcessRelateVOList[i - 1]
        // Sets the shared customer cap and tip from this item; initCompany sets the same two
        // fields.
        maxCompanyInfoSize = data.maxLimit
        maxCompanyInfoTip = data.writeRequired
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_type_select_designer,
            null
        ) as FrameLayout
        setItemLayoutParams(view)
        mLlItemContainer.addView(view)
        initSerialNum(view, i, data)
        txtSelectTitle = view.findViewById(R.id.txt_select_title)
        val txtSelect = view.findViewById<TextView>(R.id.txt_select)
        // The dialog receives its designer list later, from the request below.
        txtSelect.setOnClickListener { selectDialog.show() }
        val rvSelect = view.findViewById<RecyclerView>(R.id.rv_select)
        rvSelect.layoutManager = GridLayoutManager(this, 3)
        selectDesignerAdapter = SelectDesignerAdapter()
        selectDesignerAdapter!!.refresh(selectDesigner)
        // Removing a designer from the grid also updates the dialog so its selection matches.
        selectDesignerAdapter?.onSelectListener = { //移除已选的设计师
            removeSelectDesigner(it)
            selectDialog.update(it) //接下来需要在底部弹窗数据更新
            if (selectDesigner.size == 0) {
                txtSelectTitle?.visibility = View.GONE
            } else {
                txtSelectTitle?.visibility = View.VISIBLE
            }
        }
        rvSelect.adapter = selectDesignerAdapter
        TRemoteRepository.getDesignerList(
            this.data?.decId, object : TReqCallback<List<DesignerModel>>() {
                override fun onSuccess(result: List<DesignerModel>?) {
                    if (result != null) {
                        // Designers saved in a draft pass their isSelect state to the entry with
                        // the same accountId in the fresh list before the dialog receives it.
                        if (selectDesigner.size > 0) {
                            for (model in selectDesigner) {
                                for (designer in result) {
                                    if (designer.accountId == model.accountId) {
                                        designer.isSelect = model.isSelect
                                    }
                                }
                            }
                        }
                        selectDialog.setData(result)
                    } else {
                        // A null list or a failed request closes the whole screen.
                        finish(FINISH_DEFAULT)
                    }
                }

                override fun onError(error: com.lorvelia.supreme.sdk.net.Error?) {
                    super.onError(error)
                    finish(FINISH_DEFAULT)
                }
            })
    }

    private fun initCompany(i: Int) {
        val data = this.data!!.dayProcessRelateVOList[i - 1]
        maxCompanyInfoSize = data.maxLimit
        maxCompanyInfoTip = data.writeRequired
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_type_compay,
            null
        ) as FrameLayout
        setItemLayoutParams(view)
        val tvSerial = view.findViewById<TextView>(R.id.tv_serial)
        val tvSerialTitle = view.findViewById<TextView>(R.id.tv_serial_title)
        val tvSerialRequired = view.findViewById<TextView>(R.id.tv_serial_required)
        companyLayout = view.findViewById(R.id.ll_content)
        val txtTop = view.findViewById<TextView>(R.id.text_right)
        txtTop.setOnClickListener {
            // Builds a comma list of the picked customer ids by putting each one in front. For ids
            // [3, 7] this gives "3," and then "7,3,", and cutting the trailing comma leaves "7,3".
            var s = ""
            for (id in ids) {
                s = "$id,$s"
            }
            if (s.length > 0) {
                s = s.substring(0, s.length - 1)
            }
            // Request code 300 is matched in onActivityResult, which adds the returned customers.
            // The page URL carries the picked ids, the session uid and ticket, and the app
            // version.
            startActivityForResult(
                Intent(
                    this@MeetingRecordActivity,
                    WebActivity::class.java
                )
                    .putExtra(
                        "flag_load_url_host", "https://portal.example/decorate-company?ids="
                                + s +
                                "&multi=1&isApp=1&uid=" + TCacheRepository.uid() +
                                "&ticket=" + TCacheRepository.ticket() +
                                "&appversion=" +
                                TSDKAppUtils.getAppVersionName() + "&appostype=android"
                    ), 300
            )
        }
        // This item sets its own serial number instead of using initSerialNum.
        tvSerial.text = (i + indexOffset).toString()
        tvSerialTitle.text = data.taskName
        tvSerialRequired.visibility =
            if (data.fieldRequired == 1) View.VISIBLE else View.GONE
        mLlItemContainer.addView(view)
        // Customers from a draft are added again through addCompanyInfoItem, which also refills
        // ids and tempCompanyList. companyLayout is assigned above, so they are accepted.
        if (this.data!!.customerList != null) {
            for (info in this.data!!.customerList) {
                addCompanyInfoItem(
                    info.id,
                    info.customerName,
                    info.merchantType
                )
            }
        }
    }

    private fun initTimeView(i: Int) {
        val data = this.data!!.dayProcessRelateVOList[i - 1]
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_type_select_time,
            null
        ) as FrameLayout
        setItemLayoutParams(view)
        initSerialNum(view, i, data)
        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
        // Replaces the tip preview listener set by initSerialNum with the date-time picker.
        tvTip.setOnClickListener {
            val dateTimePicker = DateTimePicker(this)
            dateTimePicker.setOnDateTimeSelected { dateTime: String, salonTime: Long ->
                tvTip.setText(dateTime)
                // Storing the time marks the item's required field as filled, which the default
                // branch of the validation checks.
                data.salonTime = salonTime
                data.setIsFieldRequired(true)
            }
            dateTimePicker.show()
        }
        mLlItemContainer.addView(view)
    }

    private fun initRichText(i: Int) {
        val dayProcessRelateVO = data!!.dayProcessRelateVOList[i - 1]
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_type_rich_text,
            null
        ) as FrameLayout
        val editText = view.findViewById<TextView>(R.id.et_rich_text_content)
        setItemLayoutParams(view)
        initSerialNum(
            view,
            i,
            dayProcessRelateVO,
            if (dayProcessRelateVO.ifShowSupportChoice == 1) { isNeedSupport: Boolean ->
                dayProcessRelateVO.ifNeedSupport = if (isNeedSupport) 1 else 0
                editText.isEnabled = isNeedSupport
            } else null
        )
        editText.hint = dayProcessRelateVO.writeRequired
        editText.isEnabled = dayProcessRelateVO.ifShowSupportChoice != 1
        // Resulting rule: when the support choice is shown, the text box can be edited only if
        // ifNeedSupport is 1; without the choice it can always be edited.
        if (dayProcessRelateVO.ifShowSupportChoice == 1) {
            editText.isEnabled = dayProcessRelateVO.ifNeedSupport == 1
        } else {
            editText.isEnabled = true
        }
        // Typed text is capped at the item's maxLimit characters.
        editText.filters = arrayOf(InputFilter.LengthFilter(dayProcessRelateVO.maxLimit))
        editText.text = if (dayProcessRelateVO.contentList == null || dayProcessRelateVO.contentList.isEmpty()) "" else dayProcessRelateVO.contentList[0]
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val content = editText.text.toString()
                // The text is stored as a one-element contentList, or as an empty list when the
                // box is cleared.
                dayProcessRelateVO.contentList =
                    if (TextUtils.isEmpty(content)) mutableListOf() else mutableListOf(content)
            }
        })
        mLlItemContainer.addView(view)
    }

    private fun initRecordItem(serialNum: Int) {
        // The recording id is derived from the config; for example configId 42 gives
        // meeting_record_42. It keys the file, the upload link and the upload status in
        // RecordUtil.
        if (TextUtils.isEmpty(data?.meetingRecordId)) {
            //生成录音文件唯一id
            data?.meetingRecordId = "meeting_record_" + data?.configId
        }
        val data = this.data!!.dayProcessRelateVOList[serialNum - 1]
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_type_record,
            null
        ) as FrameLayout
        initSerialNum(view, serialNum, data)
        setItemLayoutParams(view)
        // The controller is built over this item's view with the first stored link, if any, and
        // registered with PlayManager. The view is kept so the stop dialog can tap its play
        // action.
        playController = PlayController(
            view,
            this.data?.meetingRecordId,
            data.contentList?.getOrNull(0),
            0,
            false
        )
        PlayManager.getInstance().setPlayController(playController)
        recordingItemView = view
        mLlItemContainer.addView(view)
    }

    /**
     * callback 返回 是否需要支持
     */
    private fun initSerialNum(
        contentView: View,
        position: Int,
        data: MeetingConfigModel.DayProcessRelateVO,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val serialNumTextView = contentView.findViewById<TextView>(R.id.tv_serial)
        val tvSerialTitle = contentView.findViewById<TextView>(R.id.tv_serial_title)
        val rgSerialTitle = contentView.findViewById<RadioGroup>(R.id.rg_serial_title)
        val tvSerialRequired = contentView.findViewById<TextView>(R.id.tv_serial_required)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
        // The displayed number is position plus indexOffset.
        serialNumTextView.text = (position + indexOffset).toString()
        tvSerialTitle.text = data.taskName
        rgSerialTitle.visibility =
            if (data.ifShowSupportChoice == 1) View.VISIBLE else View.GONE
        // The listener is set before the saved choice is restored, so check() below also runs the
        // callback with the stored value.
        rgSerialTitle.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.rb_yes -> callback?.let { it(true) }
                R.id.rb_no -> callback?.let { it(false) }
            }
        }
        // null means no choice has been made yet, and both buttons stay unchecked.
        if (data.ifNeedSupport != null) {
            rgSerialTitle.check(if (data.ifNeedSupport == 1) R.id.rb_yes else R.id.rb_no)
        }
        tvSerialRequired.visibility =
            if (data.fieldRequired == 1) View.VISIBLE else View.GONE
        tvTip.visibility =
            if (!TextUtils.isEmpty(data.showTip)) View.VISIBLE else View.GONE
        // Time items always show the tip view, which initTimeView turns into the picker trigger.
        if (data.taskSubType == 1001) {
            tvTip.visibility = View.VISIBLE
        }
        tvTip.setOnClickListener {
            val model = PicutureModel()
            // The tip text is previewed as a picture by using it as the remote path.
            model.remotePath = data.showTip
            PicPreviewDialog(this@MeetingRecordActivity, model).show()
        }
    }

    private fun setItemLayoutParams(itemLayout: View) {
        // Full width, with 12dp margins at the top, left and right.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = TSDKDensityUtils.dip2px(12)
        params.leftMargin = TSDKDensityUtils.dip2px(12)
        params.rightMargin = TSDKDensityUtils.dip2px(12)
        itemLayout.layoutParams = params
    }

    private fun showCommitDialog() {
        val layout =
            LayoutInflater.from(this).inflate(R.layout.dialog_upload, null)
        val ivSuccess = layout.findViewById<View>(R.id.iv_upload_success)
        val llLoading = layout.findViewById<View>(R.id.ll_load_progress)
        val btnConfirm = layout.findViewById<Button>(R.id.btn_confirm)
        val tvStatus = layout.findViewById<TextView>(R.id.tv_status)
        llLoading.visibility = View.GONE
        ivSuccess.visibility = View.VISIBLE
        btnConfirm.visibility = View.VISIBLE
        btnConfirm.text = "好的"
        tvStatus.text = "提交成功"
        // Confirming after a successful commit clears the draft and the upload state, then closes.
        btnConfirm.setOnClickListener {
            uploadDialog?.dismiss()
            finish(FINISH_CLEAR_CACHE)
        }
        val commonDialog =
            TMUICommonDialog.TMUICommonDialogBuilder(this)
                .setContentView(layout)
                .setCanceledOnTouchOutside(false)
                .create()
        commonDialog.show()
        val window = commonDialog.window
        val params = window!!.attributes
        // The dialog width is the screen width less 40dp.
        params.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
        window.attributes = params
    }

    /**
     * 显示后台上传
     */
    private fun showUploadDialog(needUpload: Boolean = true) {
        // Built on the first call and reused, so its progress callback and completion handler are
        // registered only once.
        if (uploadDialog == null) {
            val layout =
                LayoutInflater.from(this).inflate(R.layout.dialog_upload, null)
            val ivSuccess = layout.findViewById<View>(R.id.iv_upload_success)
            val llLoading = layout.findViewById<View>(R.id.ll_load_progress)
            val loadingView =
                layout.findViewById<ProgressColorAnimView>(R.id.load_progress)
            val btnConfirm = layout.findViewById<Button>(R.id.btn_confirm)
            val tvStatus = layout.findViewById<TextView>(R.id.tv_status)
            llLoading.visibility = View.VISIBLE
            ivSuccess.visibility = View.GONE
            btnConfirm.visibility = View.VISIBLE
            btnConfirm.text = "保持后台上传"
            // Leaving during an upload saves the draft marked for background commit.
            btnConfirm.setOnClickListener {
                uploadDialog?.dismiss()
                finish(FINISH_SAVE_CACHE_AND_WAITING_FOR_COMMIT)
            }
            // Progress events for other record ids are ignored. The view update runs on the UI
            // thread.
            UploadProgressUtil.getInstance().setCallback(false, data?.meetingRecordId) { recordId, percent ->
                if (TextUtils.equals(data?.meetingRecordId, recordId)) {
                    runOnUiThread {
                        loadingView.post { loadingView.visibility = View.VISIBLE }
                        loadingView.setPercent(recordId)
                    }
                }
            }
            // When the upload completes, the dialog switches to its done state and closes, and
            // isUpload is set. Submission then starts again and this time passes the recording
            // check.
            loadingView.setCallback {
                llLoading.visibility = View.GONE
                ivSuccess.visibility = View.VISIBLE
                btnConfirm.visibility = View.GONE
                btnConfirm.text = "好的"
                tvStatus.text = "上传完成"
                loadingView.post { uploadDialog?.dismiss() }
                playController?.isShowRecordAppend(false)
                isUpload = true
                startSubmit()
            }
            uploadDialog =
                TMUICommonDialog.TMUICommonDialogBuilder(this)
                    .setContentView(layout)
                    .setCanceledOnTouchOutside(false)
                    .create()
        }
        // With needUpload, the dialog is shown and the upload of this recording starts. Otherwise
        // the dialog is dismissed and submission goes ahead.
        if (needUpload) {
            uploadDialog?.show()
            val window = uploadDialog?.window!!
            val params = window.attributes
            params.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
            window.attributes = params
            RecordUtil.upload(data?.meetingRecordId)
        } else {
            uploadDialog?.dismiss()
            startSubmit()
        }
    }

    private fun showStopRecordingDialog() {
        var dialog: TMUICommonDialog? = null
        dialog = TMUICommonDialog.TMUICommonDialogBuilder(this).setLayout(R.layout.dialog_stop_record)
            .setOnClickListener(R.id.btn_confirm) {
                // Confirming taps the recording item's play action view, then opens the upload
                // dialog, which starts the upload.
                recordingItemView?.findViewById<View>(R.id.tv_playaction)
                        ?.performClick()
                dialog?.dismiss()
                showUploadDialog()
                needCommitAfterUpload = true
            }.setOnClickListener(R.id.btn_cancel) { dialog?.dismiss() }
            .setCanceledOnTouchOutside(false).create()
        dialog.show()
        val window = dialog.window!!
        val params = window.attributes
        params.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
        window.attributes = params
    }

    private fun isPageEdited(): Boolean {  //检测该页有没有编辑过
        // Any item with content, or with a support choice made, counts as an edit. A recording
        // item also counts while recording, when a local file exists or when an upload link is
        // stored. Items of other subtypes are ignored.
        if (data != null && data!!.dayProcessRelateVOList != null && !data!!.dayProcessRelateVOList.isEmpty()) { //检测选项内容有没有填写 有任意一项填写或者添加过即可判定为编辑过
            for (vo in data!!.dayProcessRelateVOList) {
                when (vo.taskSubType) {
                    1, 4 -> {
                        if ((vo.pictureList == null || vo.pictureList.isEmpty()) && vo.ifNeedSupport == null) {
                            continue
                        }
                        return true
                    }
                    5 -> if (tempCompanyList.isEmpty() && vo.ifNeedSupport == null) {
                        continue
                    } else {
                        return true
                    }
                    6 -> if (selectDesigner.isEmpty() && vo.ifNeedSupport == null) {
                        continue
                    } else {
                        return true
                    }
                    3 -> if ((vo.contentList == null || vo.contentList.isEmpty()) && vo.ifNeedSupport == null) {
                        continue
                    } else {
                        return true
                    }
                    2 -> if ((vo.contentList == null || vo.contentList.isEmpty()) && vo.ifNeedSupport == null) {
                        if (RecordUtil.isRecording(data?.meetingRecordId) || RecordUtil.checkRecordFileExists(data?.meetingRecordId) || !TextUtils.isEmpty(RecordUtil.getUploadUrl(data?.meetingRecordId))) {
                            return true
                        }
                        continue
                    } else { //已有录音数据说明编辑过
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun showCloseDialog() {
        // Mode 2 pages close without touching any draft.
        if (pageMode == 2) {
            finish()
            return
        } //没编辑过就清空记录
        // When nothing was entered, the draft and the upload state are cleared without asking.
        if (!isPageEdited()) {
            finish(FINISH_CLEAR_CACHE)
            return
        }
        var dialog: TMUICommonDialog? = null
        dialog = TMUICommonDialog.TMUICommonDialogBuilder(this)
            .setContentView(
                LayoutInflater.from(this)
                    .inflate(R.layout.dialog_close_save_record, null)
            ).setOnClickListener(R.id.btn_confirm) {
                dialog?.dismiss()
                finish(FINISH_SAVE_CACHE) //自动保存编辑过的数据
            }.setOnClickListener(R.id.btn_cancel) {
                // Discarding stops a running recording, deletes the local file and clears the
                // draft.
                dialog?.dismiss()
                cleanRecord()
                finish(FINISH_CLEAR_CACHE)
            }.setCanceledOnTouchOutside(false)
            .create()
        dialog.show()
        val window = dialog.window!!
        val params = window.attributes
        params.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(40)
        window.attributes = params
    }

    private fun showRecordingDialog(
        activity: Context,
        text: String,
        text2: String,
        callback: (() -> Unit)? = null
    ) {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.record_stop_dialog, null)
        contentView.findViewById<TextView>(R.id.tv_ok).text = "好的"
        val dialog = BottomUpDialog(activity, contentView, Gravity.CENTER)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        contentView.findViewById<TextView>(R.id.tv_title).text = text
        contentView.findViewById<TextView>(R.id.tv_title_sub).text = text2
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        contentView.findViewById<View>(R.id.tv_ok).setOnClickListener {
            dialog.dismiss()
            callback?.let { it() }
        }
    }

    /**
     * type   1 开始录制  2 暂停录制  3 录制停止  4 发生错误  5 录制中
     * what   录制进行时长（秒），由 type 5 传入
     */
    private fun setRecordListener(callback: (type: Int, what: Int) -> Unit) {
        // Maps recorder events to type codes: start 1, pause 2, stop 3, error 4, and progress 5
        // with the elapsed seconds. Only the start event is moved onto the UI thread, and onFinish
        // is ignored.
        RecordUtil.setCallback(data?.meetingRecordId, object : OnRecordCallback {
            override fun onStart(p0: String, p1: String) {
                runOnUiThread { callback(1, 0) }
            }

            override fun onStop(p0: String?) {
                callback(3, 0)
            }

            override fun onPause(p0: String?) {
                callback(2, 0)
            }

            override fun onError(p0: String?, p1: String, p2: Int) {
                callback(4, 0)
            }

            override fun onRecoding(p0: String?, p1: Int, p2: String?, p3: Int) {
                callback(5, p1)
            }

            override fun onFinish(p0: String?, p1: String?) {

            }

        })
    }

    private fun record(callback: (type: Int, second: Int) -> Unit) {
        // Recording starts only when every requested permission was granted. The listener is
        // registered and the start time noted before recording begins.
        requestPermission { isSuccess ->
            if (isSuccess) {
                setRecordListener(callback)
                startRecordingMills = System.currentTimeMillis()
                RecordUtil.start(data?.meetingRecordId)
            } else {
                Toast.makeText(
                    this@MeetingRecordActivity, "请授权使用麦克风权限，否则将无法使用录音功能",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun requestPermission(callback: (Boolean) -> Unit) {
        // Requests storage read, storage write and microphone together, explaining them first with
        // the default dialog. The callback gets true only when all three were granted.
        TSDKPermission.init(this)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason(object : ExplainReasonCallback {
                override fun onExplainReason(
                    scope: ExplainScope,
                    permissionList: List<String>
                ) {
                    scope.showRequestReasonDialog(
                        DefaultDialog(
                            this@MeetingRecordActivity,
                            permissionList
                        )
                    )
                }
            }).onForwardToSettings(object : ForwardToSettingsCallback {
                override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String>) {
                }
            })
            .setNeedToForbidRequestIn48Hours(false)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: List<String>,
                    deniedList: List<String>
                ) {
                    callback(allGranted)
                }
            })
    }

    private fun startSubmit() {
        // Re-entry guard: a second call returns at once while the flag is set.
        if (isSubmit) return
        isSubmit = true
        // Fills recording items from a finished upload before the validation reads them.
        setRecordSubmit()
        if (checkSubmitDataAndCommit()) {
            commitData()
        } else {
            isSubmit = false
        }
    }


    /**
     * 检测提交的数据
     */
    private fun checkSubmitDataAndCommit(): Boolean {
        if (data == null) {
            return false
        }
        val it: Iterator<MeetingConfigModel.DayProcessRelateVO> =
            data!!.dayProcessRelateVOList.iterator()
        var itemData: MeetingConfigModel.DayProcessRelateVO
        while (it.hasNext()) {
            itemData = it.next()
            // Only items marked required (fieldRequired == 1) are checked. The first failure shows
            // a message and stops the check.
            if (itemData.fieldRequired != 1) {
                continue
            }
            when (itemData.taskSubType) {
                1, 4 -> {
                    if (itemData.pictureList == null || itemData
                            .pictureList.size == 0
                    ) {
                        TUniversalToast.showShort("图片项需要上传至少一张图片")
                        return false
                    }
                }
                2 -> {
                    // A required recording with no content that has not been uploaded blocks
                    // submission. If a local file exists, an upload starts and its completion
                    // submits again; with no file, only a message is shown.
                    if ((itemData.contentList == null || itemData
                            .contentList.isEmpty()) && !isUpload
                    ) {
                        if (RecordUtil.checkRecordFileExists(data!!.meetingRecordId)) {
                            showUploadDialog()
                            uploadRecord(data!!.meetingRecordId, itemData)
                        } else {
                            TUniversalToast.showShort("录音项需要录制，才可提交")
                        }
                        return false
                    }
                }
                // When the support choice is shown, a choice is required, and text is required
                // only when the answer is yes. Without the choice, text is always required.
                3 -> if (itemData.ifShowSupportChoice == 1) {
                    if (itemData.ifNeedSupport == null) {
                        Toast.makeText(
                            this,
                            "请先选择是否需要总部支持",
                            Toast.LENGTH_SHORT
                        ).show()
                        return false
                    } else if (itemData.ifNeedSupport == 1) {
                        if (itemData.contentList == null || itemData
                                .contentList.isEmpty()
                        ) {
                            Toast.makeText(
                                this,
                                "必填项" + itemData.taskName + "暂无数据，请填写后再提交",
                                Toast.LENGTH_SHORT
                            ).show()
                            return false
                        }
                    }
                } else {
                    if (itemData.contentList == null || itemData
                            .contentList.isEmpty()
                    ) {
                        TUniversalToast.showShort(itemData.taskName + "属于必填，请检查")
                        return false
                    }
                }
                6 -> {
                    if (selectDesigner.size == 0) {
                        TUniversalToast.showShort("请选择参与演练的设计师账号后再提交")
                        return false
                    }
                }
                else -> {
                    // Covers the remaining subtypes, such as customers (5) and time (1001). These
                    // fail only when isFieldRequired is false and a fieldRequiredTip exists, and
                    // that tip is then shown.
                    if (!itemData.isFieldRequired && !TextUtils.isEmpty(
                            itemData
                                .fieldRequiredTip
                        )
                    ) {
                        TUniversalToast.showShort(itemData.fieldRequiredTip)
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 提交任务
     */
    private fun commitData() {
        if (data == null) {
            return
        }
        // Without a recording id there is nothing to wait for, so the commit is queued directly.
        // While an upload is still running, the screen closes and the draft waits for background
        // commit.
        if (TextUtils.isEmpty(data!!.meetingRecordId)) {
            addCommitTask()
            return
        }
        if (isRecordUploading(data!!.meetingRecordId)) {
            finish(FINISH_SAVE_CACHE_AND_WAITING_FOR_COMMIT)
        } else
            addCommitTask()
    }

    private fun addCommitTask() {
        // The draft is saved before the task is queued.
        saveCache(data) //先保存一次缓存
        // The progress dialog is shown only while this screen is the top activity.
        if (!loading.isShowing && TSDKActivityUtils.getTopActivity() == this) {
            loading.show()
        }
        UniversalExecuteTaskManagerSingleton.addTask(
            RequestDataTask(
                if (data == null || data!!.id == 0) null else data!!.id.toString(),
                configId.toString()
            ) { isSuccess: Boolean ->
                loading.dismiss()
                isSubmit = false
                webViewRefreshCallback()
                // On success the stored upload link and the local recording file are removed and
                // the success dialog is shown. On failure isSubmit has already been reset, so the
                // user can try again.
                if (isSuccess) {
                    RecordUtil.setUploadUrl(data?.meetingRecordId, "")
                    val file =
                        RecordUtil.getRecordFile(data?.meetingRecordId)
                    if (file != null && file.exists()) {
                        TSDKFileUtils.delete(file)
                    }
                    showCommitDialog()
                } else {
                    TUniversalToast.showShort("提交失败，请稍后重试")
                }
            }
        )
    }

    /**
     * 清空录音项的，录音文件
     */
    private fun cleanRecord() {
        if (RecordUtil.isRecording(data?.meetingRecordId)) {
            PlayManager.getInstance().stop()
            RecordUtil.stop(false)
        }
        val file = RecordUtil.getRecordFile(data?.meetingRecordId)
        if (file != null && file.exists()) {
            TSDKFileUtils.deleteFile(file)
        }
    }

    private fun isRecordUploading(recordId: String?): Boolean {
        val recordUploadStatusMap = RecordUtil.recordUploadStatusMap
        // True only when the status map holds true for this id; a null id or a missing entry gives
        // false.
        return if (recordId == null) false else recordUploadStatusMap[recordId] != null && recordUploadStatusMap[recordId]!!
    }

    private fun uploadRecord(
        recordId: String,
        recordItemData: MeetingConfigModel.DayProcessRelateVO
    ) {
        val record = MUploadRecord()
        // On success with a non-empty link, the link is appended to the recording item's
        // contentList, and the list is created if it is null.
        record.addUploadRecordUniversalTask(
            recordId,
            if (data == null) 0 else data!!.id,
            configId
        ) { isSuccess, url ->
            if (isSuccess && !TextUtils.isEmpty(url)) {
                if (recordItemData.contentList == null) {
                    recordItemData.contentList = mutableListOf(url)
                } else {
                    recordItemData.contentList.add(url)
                }
            }
        }
    }

    open fun getTitleData() {}
    /**
     * Draft key: the model's requestCacheId if present, otherwise the configId, so configId 15
     * without a requestCacheId gives "15".
     */
    open val cacheId: String
        get() {
            val str = data?.requestCacheId
            return str ?: configId.toString()
        }

    override fun onPause() {
        super.onPause()
        // Playback is paused whenever the screen leaves the foreground.
        PlayManager.getInstance().pause()
    }

    override fun onBackPressed() {
        // 点击关闭才能返回
    }

    private fun addCompanyInfoItem(companyId: Int, name: String, merchantType: Int) {
        // Customers are accepted only after the customer item has been built.
        if (companyLayout == null) {
            return
        }
        // Duplicate ids are skipped, and the cap then counts entries. With a cap of 3 and three
        // customers already added, a fourth shows the tip and is rejected.
        if (ids.contains(companyId)) {
            println("已经有添加了这个公司了")
            return
        }
        if (tempCompanyList.size >= maxCompanyInfoSize) {
            TSDKToastUtils.show(maxCompanyInfoTip)
            return
        }
        ids.add(companyId)
        tempCompanyList.add(
            MeetingConfigModel.CompanyInfo(
                name,
                companyId,
                merchantType
            )
        )
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_meeting_base_serial_num3,
            null
        )
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Deleting removes the id, the matching list entries and the row, which frees room under
        // the cap.
        view.findViewById<View>(R.id.text_delete).setOnClickListener {
            ids.remove(companyId)
            tempCompanyList.removeAll { it.id == companyId }
            companyLayout!!.removeView(view)
            println(ids)
        }
        val textView = view.findViewById<TextView>(R.id.text_company_name)
        // The row text is id-name-marker, with one marker for merchantType 1 and another for any
        // other value.
        textView.text =
            companyId.toString() + "-" + name + "-" + if (merchantType == 1) "新" else "老"
        companyLayout!!.addView(view)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the customer picker (request 300) are handled. Each entry of the
        // companyList array in the JSON string is added in turn.
        if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            val companyInfo = data.getStringExtra("companyInfo")
            if (!TextUtils.isEmpty(companyInfo)) {
                try {
                    val jsonObject = JSONObject(companyInfo!!)
                    val companys = jsonObject.optJSONArray("companyList")
                    if (companys != null && companys.length() > 0) {
                        var i = 0
                        val len = companys.length()
                        while (i < len) {
                            val company = companys.opt(i) as JSONObject

                            /**
                             * 企业名称
                             */
                            val newName = company.optString("customerName")
                            val customerId = company.optInt("id")

                            /**
                             * 0 老客户 1 新的
                             */
                            val merchantType = company.optInt("merchantType")
                            addCompanyInfoItem(customerId, newName, merchantType)
                            ++i
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
