/*
 * Shows a field-work calendar with the selected day's schedule items listed below it, plus header
 * cards for nearby customers and schedule hints. The CalendarView drives everything: month changes
 * and day clicks update selectedCalendar and call getScheduleByDay. getScheduleByDay clears
 * mTodoList, refreshes the nearby-customer header and requests that day's items. getMonthMarks
 * marks the days that have items. The adapter has one LinearLayout header (adapterHeader), and the
 * recommend and hint views are inserted into it lazily. initData runs from onStart,
 * pull-to-refresh and the "action_initdata" broadcast, and returns early unless
 * UploadProgressUtil's isRefresh flag is set; onActivityResult clears that flag for request code
 * 190.
 */
package com.lorvelia.market.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.obtenor.tmui.common.actionbar.TBaseActionBar
import com.mirovo.tmui.widget.dialog.TMUIDialog
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.TCalendarTodoListAdapter
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.model.JudgeAddressModel
import com.lorvelia.market.model.RecordingPopupConfigModel
import com.lorvelia.market.model.ScheduleHint
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.record.TMediaPlayer
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.market.util.UploadProgressUtil
import com.lorvelia.market.view.PopChoiceNew
import com.lorvelia.market.view.TMUIAppBarStateChangeListener
import com.lorvelia.market.view.TMUIAppBarStateChangeListener.State
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils
import com.zlw.main.recorderlib.utils.Logger
import java.text.SimpleDateFormat
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Locale

/**
 * Request code whose result carries the SIGN_LOCATION_* extras that TScheduleSignInActivity sets
 * after a successful sign-in.
 */
const val START_FROM_TODO_LIST = 1
/**
 * Request code whose result carries the "id" and "planId" extras that WebActivity.finishRecord
 * returns.
 */
const val UPDATE_RECORD = 2

/**
 * The activity registers itself as the listener for the calendar, title bar, refresh layout and
 * buttons.
 */
class TCalendarTodoListActivity : BaseActivity() ,View.OnClickListener,CalendarView.OnMonthChangeListener, CalendarView.OnViewChangeListener,
    CalendarView.OnCalendarSelectListener,
    TBaseActionBar.OnTitleBarClickListener, SwipeRefreshLayout.OnRefreshListener
{

    private lateinit var mActionBar: TBaseActionBar
    private lateinit var mCalendarView: CalendarView
    private lateinit var mBtnListFilter: TextView
    private lateinit var mTvMap: TextView
    private lateinit var mBtnCompressExpansion: TextView
    private lateinit var mIvArrowCompressExpansion: ImageView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mABL: AppBarLayout
    // Starts as EXPANDED, but initViews collapses the bar at once. The app-bar state listener
    // keeps it current, and the expand/collapse toggle reads it.
    private var appBarLayoutState: State? = State.EXPANDED
    private val mAdapter by lazy { TCalendarTodoListAdapter() }
    // Items for the selected day. getScheduleByDay clears the list, processTodoList fills it, and
    // null entries are dropped before they reach the adapter.
    private val mTodoList = mutableListOf<CalendarTodoModel?>()

    private var pop: PopChoiceNew? = null

    // Null until the first month change. initData then falls back to the calendar's current year
    // and month. monthStr is always zero-padded by getMonthStr.
    private var yearStr: String? = null
    private var monthStr: String? = null
    // Day whose schedule is requested. Set from the view's selection in initData, edited in place
    // by onMonthChange, and replaced with a fresh copy by onCalendarSelect.
    private var selectedCalendar: Calendar? = null
    // Index into the filter items, sent to the server as the sort type.
    private var currentSortType = 0
    private var recommendHeader: ViewGroup? = null
    private var scheduleHintHeader: LinearLayout? = null
    // Single header container added to the adapter once. The recommend header and the hint header
    // are added into it as they first arrive.
    private var adapterHeader: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_todo_list)
        val fromStatusBarValue = intent?.extras?.getInt("isFromStatusBar", 0)
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_location")
        intentFilter.addAction("action_initdata")
        // Registered before initViews and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter)
        initViews()
        getCheckInWarningDialogConfig()

        // If any one of the three checks fails, the full permission set in requestPermission is
        // requested.
        if (!TSDKPermission.isGranted(this, Manifest.permission.RECORD_AUDIO)
            || !TSDKPermission.isGranted(this, "android.permission.MICROPHONE")
            || !TSDKPermission.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            requestPermission()
        }
    }

    // Asks for storage, audio and phone-state permissions, showing a reason dialog first and a
    // settings dialog on permanent denial. The result lambda does nothing with the outcome.
    fun requestPermission() {
        TSDKPermission.init(this)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    DefaultDialog(this, deniedList)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(

                    DefaultDialog(this, deniedList)
                )
            }
            .setNeedToForbidRequestIn48Hours(false)
            .request{
                    allGranted, grantedList, deniedList ->
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("TCalendarTodoListActivi", "bbc>> requestCode = [$requestCode], resultCode = [$resultCode]")
        // Runs before the RESULT_OK check, so every returning result, cancelled or not, sets the
        // refresh flag for the next initData. Code 190 turns refreshing off and any other code
        // turns it on.
        UploadProgressUtil.getInstance().setIsRefresh(requestCode != 190)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            START_FROM_TODO_LIST -> {
                // Only acts when the result has extras. It sends the new address, plan id and
                // coordinates to judgeAddress and reloads the day's list on success; errors are
                // ignored.
                data?.takeIf { it.extras != null }?.run {
                    val signLocationLat = extras!!.getDouble(SIGN_LOCATION_LAT)
                    val signLocationLng = extras!!.getDouble(SIGN_LOCATION_LNG)
                    val signLocationNewAddress = extras!!.getString(SIGN_LOCATION_NEW_ADDRESS)
                    val signLocationOldAddress = extras!!.getString(SIGN_LOCATION_OLD_ADDRESS)
                    val signLocationPlanId = extras!!.getInt(SIGN_LOCATION_PLAN_ID)
                        TRemoteRepository.judgeAddress(signLocationNewAddress,signLocationPlanId,signLocationLng,
                        signLocationLat,object : TReqCallback<JudgeAddressModel>() {
                            override fun onSuccess(result: JudgeAddressModel?) {
                                getScheduleByDay()
                            }

                            override fun onError(error: Error?) {
                            }
                        })
                }
            }
            UPDATE_RECORD -> {
                updateRecord(data!!)
            }
        }
    }

    // Acts only when "id" is non-empty and the adapter's signOutItem id, as a string, equals
    // "planId". For example, item id 42 matches planId "42". A null signOutItem turns into the
    // string "null" and so matches no numeric planId.
    private fun updateRecord(data: Intent) {
        val id = data.extras?.getString("id")
        val planId = data.extras?.getString("planId")
        if (!TextUtils.isEmpty(id)) {
            if (mAdapter != null && mAdapter.signOutItem?.id.toString() == planId){
                mAdapter?.signOutClick(mAdapter.signOutItem!!)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the screen becomes visible, subject to the isRefresh gate inside
        // initData.
        initData()
        checkForceStopRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
        // Also stops any playback started from this screen's list.
        TMediaPlayer.getInstance().stop()
    }

    private fun initViews() {
        mABL = findViewById(R.id.abl)
        mActionBar = findViewById<TBaseActionBar>(R.id.ab_activity_calendar_todo_list).apply {
            setOnTitleBarClickListener(this@TCalendarTodoListActivity)
            // Placeholder title, overwritten below by the month title.
            tvCenter.text = "123"
        }
        mCalendarView = findViewById<CalendarView>(R.id.calendar_view_activity_calendar_todo_list).apply {
            setOnMonthChangeListener(this@TCalendarTodoListActivity)
            setOnViewChangeListener(this@TCalendarTodoListActivity)
            setOnCalendarSelectListener(this@TCalendarTodoListActivity)
        }
        mBtnListFilter = findViewById<TextView>(R.id.tv_filter_activity_calendar_todo_list).apply {
            setOnClickListener(this@TCalendarTodoListActivity)
        }
        mTvMap = findViewById<TextView>(R.id.tv_map_activity_calendar_todo_list).apply {
            setOnClickListener(this@TCalendarTodoListActivity)
        }
        mBtnCompressExpansion = findViewById<TextView>(R.id.tv_compress_expansion_activity_calendar_todo_list).apply {
            setOnClickListener(this@TCalendarTodoListActivity)
        }
        mIvArrowCompressExpansion = findViewById<ImageView>(R.id.iv_arrow_compress_expansion_activity_calendar_todo_list).apply {
            setOnClickListener(this@TCalendarTodoListActivity)
        }

        // Defaults to now. A "flag_date" extra in yyyy-MM-dd form replaces it with that day.
        val calendar = java.util.Calendar.getInstance()
        intent.getStringExtra("flag_date")?.run {
            val time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            calendar.timeInMillis = TSDKTimeUtils.string2Millis(this, time)
        }
        // The else branch runs only when the parsed time is not positive. java.util.Calendar
        // months are zero-based, so MONTH 2 becomes 3 and shows as "03".
        if (calendar.timeInMillis > 0) {
            val strings = "${calendar.get(YEAR)}年${getMonthStr(calendar.get(MONTH) + 1)}月"
            mActionBar.tvCenter.text = getTitleStr(strings)
            mCalendarView.scrollToCalendar(calendar.get(YEAR),calendar.get(MONTH) + 1,calendar.get(DATE))
        } else {
            val strings = "${mCalendarView.curYear}年${getMonthStr(mCalendarView.curMonth)}月"
            mActionBar.tvCenter.text = getTitleStr(strings)
        }

        // Moves the calendar down by as much as the bar scrolls up, so it stays pinned. For
        // example, an offset of -120 px gives translationY 120.
        mABL.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset -> mCalendarView.translationY = -verticalOffset.toFloat() })
        // Only the fully expanded and fully collapsed states update the toggle label and arrow;
        // intermediate states are ignored.
        mABL.addOnOffsetChangedListener(object : TMUIAppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State) {
                appBarLayoutState = state
                if (appBarLayoutState == State.EXPANDED)
                {
                    onViewChange(true)
                } else if (appBarLayoutState == State.COLLAPSED)
                {
                    onViewChange(false)
                }
            }
        })
        // The screen opens with the calendar collapsed.
        mABL.setExpanded(false)
        initRecyclerView()
        getScheduleHint()
    }

    // Copies the view's selection, which overwrites any selectedCalendar set earlier by a month
    // change or a click. It then reloads the month marks and the day's list.
    fun initData() {
        if (!UploadProgressUtil.getInstance().isRefresh) return
        selectedCalendar = mCalendarView.selectedCalendar
        getMonthMarks(yearStr ?: "${mCalendarView.curYear}", monthStr ?: getMonthStr(mCalendarView.curMonth))
        getScheduleByDay()
    }

    // The default argument is evaluated at each call, so it is selectedCalendar if set, otherwise
    // the view's selection. Both callbacks stop the refresh spinner.
    private fun getScheduleByDay(calendar: Calendar? = selectedCalendar ?: mCalendarView.selectedCalendar) {
        mTodoList.clear()
        getCustomerNumberNearby()
        TRemoteRepository.getScheduleByDay(calendar?.timeInMillis, null, currentSortType,
            null,null,
                object : TReqListCallback<List<CalendarTodoModel>>() {
                    override fun onSuccess(result: List<CalendarTodoModel>?, total: Int) {
                        processTodoList(result)
                        mSwipeRefreshLayout.isRefreshing = false
                    }

                    override fun onError(error: Error?) {
                        TSDKToastUtils.show("获取日程出错")
                        mSwipeRefreshLayout.isRefreshing = false
                    }
                })
    }

    // Server timestamps are in seconds, so they are multiplied by 1000. The month is converted to
    // the library's 1-based form and a blank scheme marks the day.
    private fun getSchemeCalendar(timeStamp: Long): Calendar {
        val calendar = java.util.Calendar.getInstance().apply {
            timeInMillis = timeStamp * 1000
        }
        return Calendar().apply {
            year = calendar.get(YEAR)
            month = calendar.get(MONTH) + 1
            day = calendar.get(DATE)
            addScheme(Calendar.Scheme())
        }
    }

    private fun initRecyclerView() {
        mSwipeRefreshLayout = findViewById(R.id.srl_activity_calendar_todo_list)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mRecyclerView = findViewById<RecyclerView>(R.id.rv_todo_activity_calendar_todo_list).apply {
            layoutManager = LinearLayoutManager(this@TCalendarTodoListActivity)
            itemAnimator = null
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }
        // Vertical, full width and wrap content, so stacked header cards size to their content.
        adapterHeader = LinearLayout(this).apply {
            this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
        }
        mAdapter?.addHeaderView(adapterHeader!!)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * 获取月份信息
     */
    private fun getMonthMarks(yearStr: String, monthStr: String) {
        // Asks for marks using the first day of the month. For example, yearStr Y and monthStr
        // "04" give "Y-04-01". On error the previous marks stay.
        TRemoteRepository.getMonthMarks("$yearStr-$monthStr-01",
                object : TReqListCallback<List<Long>>() {
                    override fun onSuccess(result: List<Long>?, total: Int) {
                        val scheme = getScheme(result)
                        mCalendarView.setSchemeDate(scheme)
                    }

                    override fun onError(error: Error?) {

                    }
                })
    }

    // Null gives "01", 1–9 are zero-padded, and 10 and above are kept as they are. For example, 7
    // gives "07" and 12 gives "12".
    private fun getMonthStr(month: Int?): String {
        return if (month == null) {
            "01"
        } else {
            if (month < 10) {
                "0$month"
            } else {
                month.toString()
            }
        }
    }

    // Keys each marked day by its Calendar.toString(). Timestamps that fall on the same day become
    // one entry because associateBy keeps the last. A null list gives a null map.
    private fun getScheme(timeStampList: List<Long>?): MutableMap<String, Calendar>? {
        return timeStampList?.map { getSchemeCalendar(it) }?.associateBy { it.toString() }?.toMutableMap()
    }

    // Stores the year and month, retitles the screen and reloads the marks, then picks a day in
    // that month. The current month selects today; any other month selects day 1.
    override fun onMonthChange(year: Int, month: Int) {
        yearStr = "$year"
        monthStr = getMonthStr(month)

        // 标题根据月份改变
        val strings = "${year}年${getMonthStr(month)}月"
        mActionBar.tvCenter.text = getTitleStr(strings)
        getMonthMarks(yearStr!!, monthStr!!)
        if (selectedCalendar == null) {
            // Created if null so that month swipes before any selection still have a day to
            // request.
            selectedCalendar = Calendar()
        }
        selectedCalendar?.run {
            this.year = year
            this.month = month
            day = if (this.year == mCalendarView.curYear &&
                    this.month == mCalendarView.curMonth) {
                mCalendarView.curDay
            } else 1
        }
        getScheduleByDay()
    }

    override fun onViewChange(isMonthView: Boolean) {
        // Called both by the calendar view and by the app-bar state listener. The arrow turns 180°
        // when collapsed.
        mBtnCompressExpansion.text = if (isMonthView) "收起" else "展开"
        mIvArrowCompressExpansion.rotation = if (isMonthView) 0f else 180f
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        // Only user clicks reload the list; programmatic selections are ignored.
        if (!isClick) return
        val lineNum = mCalendarView.getCurrentMonthCalendars().indexOf(calendar) / 7
        Log.e("bbc", "line : $lineNum")
        // Fields are copied into a new Calendar, so the in-place edits made by onMonthChange never
        // touch the calendar object passed in here.
        selectedCalendar = Calendar()
        if (calendar != null) {
            selectedCalendar?.run {
                this.year = calendar.year
                this.month = calendar.month
                day = calendar.day
            }
        } else {
            selectedCalendar?.run {
                year = mCalendarView.selectedCalendar.year
                month = mCalendarView.selectedCalendar.month
                day = mCalendarView.selectedCalendar.day
            }
        }
        getScheduleByDay()
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_compress_expansion_activity_calendar_todo_list,
            R.id.iv_arrow_compress_expansion_activity_calendar_todo_list -> {
                // Any state other than EXPANDED, including intermediate ones, counts as collapsed,
                // so a tap expands the bar.
                if (appBarLayoutState == State.EXPANDED) {
                    mABL.setExpanded(false, true)
                } else {
                    mABL.setExpanded(true, true)
                }
            }
            R.id.tv_filter_activity_calendar_todo_list -> {
                val filterItems = arrayOf("综合排序", "离我最近","按计划时间","按创建时间")
                // The dialog opens with the current sort checked. Picking an item stores its
                // index, relabels the button and reloads the day.
                TMUIDialog.CheckableDialogBuilder(this).run {
                    setCheckedIndex(currentSortType)
                    addItems(filterItems) { dialog, sortType ->
                        currentSortType = sortType
                        mBtnListFilter.text = filterItems[sortType]
                        dialog.dismiss()
                        getScheduleByDay()
                    }
                    create(R.style.TMUI_Dialog).show()
                }
            }
            R.id.tv_map_activity_calendar_todo_list -> {
                startActivity(Intent(this@TCalendarTodoListActivity,OutSignHistoryActivity::class.java).apply {
                    // Passes the selected day's millis, or 0 when nothing is selected.
                    putExtra("extras_sign_time",selectedCalendar?.timeInMillis ?: 0L)
                })
            }
        }
    }

    override fun onTitleBarClick(v: View?, action: Int, viewType: Int, extra: String?) {
        when (action) {
            TBaseActionBar.ACTION_RIGHT_TEXT -> {
                val marginEnd = TSDKDensityUtils.dip2px(130)
                // The popup is created once and reused. The x offset is two thirds of 130 dp to
                // the left; at density 3 that is 390 px, giving -260 px.
                if (pop == null) {
                    pop = PopChoiceNew(this,marginEnd,TSDKDensityUtils.dip2px(140))
                }
                pop?.showAsDropDown(v,-marginEnd * 2/3,10)
            }
            TBaseActionBar.ACTION_LEFT_BACK -> {
                finish()
            }
        }
    }

    override fun onRefresh() {
        getScheduleHint()
        initData()
    }

    // Stored as [longitude, latitude].
    private var locationArray : DoubleArray? = null

    private fun getLocation() {
        // With no location fix, the previous locationArray is kept.
        var location = TApplication.getContext().getLocation(true) ?: return@getLocation
        locationArray = doubleArrayOf(location.longitude,location.latitude)
        Logger.e("TCalendarTodoListActivi", "bbc>> 定位回调 latitude = [${location.latitude}], longitude = [${location.longitude}]")
    }

    private fun processTodoList(result: List<CalendarTodoModel?>?) {
        // A null result leaves the list empty, because getScheduleByDay has already cleared it.
        if (result != null) mTodoList.addAll(result)
        refreshAdapter()
    }

    private var refreshHandler: Handler? = null
    private fun refreshAdapter() {
        if (refreshHandler == null) refreshHandler = Handler(Looper.getMainLooper())

        mAdapter?.refresh(mTodoList.filterNotNull())
    }

    // Uses the same isRefresh gate as initData. The radius 200 matches the "200m" in the header
    // text. Missing coordinates are sent as 0.0, and on error the header keeps its last values
    // because null returns at once.
    private fun getCustomerNumberNearby() {
        if (!UploadProgressUtil.getInstance().isRefresh) return
        getLocation()
        TRemoteRepository.getCustomerNumberNearby(200,locationArray?.get(0) ?: 0.0 ,locationArray?.get(1) ?: 0.0,object : TReqCallback<CalendarTodoModel>() {
            override fun onSuccess(result: CalendarTodoModel?) {
                addRecommendHeader(result)
            }

            override fun onError(error: Error?) {
                addRecommendHeader(null)
            }
        })
    }

    // Inflated once. When the container already has children, the header goes in at index 0 so it
    // stays above the hint header.
    private fun addRecommendHeader(item: CalendarTodoModel?) {
        if (item == null) return
        if (recommendHeader == null) {
            recommendHeader = LayoutInflater.from(this).inflate(R.layout.item_calendar_todo_recommend, null) as ViewGroup
            if (adapterHeader != null && adapterHeader!!.childCount == 0) {
                adapterHeader!!.addView(recommendHeader)
            } else {
                adapterHeader?.addView(recommendHeader,0)
            }
        }
        // The customer count, or 0 when null, is drawn at 18 dp, bold and green, and placed
        // between the fixed text pieces below.
        val distanceStr = SpannableString((item.customerCount ?: 0).toString()).apply {
            setSpan(AbsoluteSizeSpan(18,true),0,length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(TApplication.getContext().getColor(R.color.green)),0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD),0 , length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        recommendHeader?.findViewById<TextView>(R.id.tv_content_item_calendar_todo_recommend)?.run {
            text = "附近200m有 "
            append(distanceStr)
            append(" 家客户推荐")
        }

        recommendHeader?.findViewById<TextView>(R.id.tv_hint_item_calendar_todo_recommend)?.run {
            text = "公海${item.highSeaCustomerCount ?: 0}家，已领取${item.receivingCustomerCount ?: 0}家"
        }
        recommendHeader?.setOnClickListener {
            startActivity(Intent(this@TCalendarTodoListActivity,NearBussinessActivity::class.java))
        }
    }

    private fun getScheduleHint() {
        // Fetched at view setup and on pull-to-refresh; errors leave the current hints as they
        // are.
        TRemoteRepository.scheduleHint(object : TReqCallback<List<ScheduleHint>>() {
            override fun onSuccess(result: List<ScheduleHint>?) {
                generateScheduleHintHeader(result)
            }

            override fun onError(error: Error?) {
            }
        })
    }

    // Null or empty input keeps the existing header. Otherwise the header is rebuilt: n hints give
    // n items and n-1 one-pixel dividers, so 3 hints give 5 children.
    private fun generateScheduleHintHeader(hintList: List<ScheduleHint?>?) {
        if (hintList == null || hintList.isEmpty()) return
        if (scheduleHintHeader == null) {
            scheduleHintHeader = LayoutInflater.from(this).inflate(R.layout.layout_schedule_hint, null) as LinearLayout
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = TSDKDensityUtils.dip2px(12)
            scheduleHintHeader?.layoutParams = params
            adapterHeader?.addView(scheduleHintHeader)
        }
        scheduleHintHeader?.removeAllViews()
        val size = hintList.size
        for (i in 0 until size) {
            if (i > 0) {
                scheduleHintHeader?.addView(View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1)
                    setBackgroundColor(getColor(R.color.gray_B6B6B6))
                })
            }
            scheduleHintHeader?.addView(generateScheduleHintItem(hintList[i]!!))
        }
    }

    private fun generateScheduleHintItem(item: ScheduleHint): TextView {
        return (LayoutInflater.from(this).inflate(R.layout.item_schedule_hint, null) as TextView).apply {
            // A space and a two-character link text are appended, and the clickable span covers
            // only those last two characters.
            val hint = SpannableString("${item.text} 查看").apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(TApplication.getContext(), WebActivity::class.java).apply {
                            putExtra("flag_load_url_host", item.url)
                        })
                    }
                }, length - 2, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            text = hint
            // Needed for the ClickableSpan to receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            // planType 1 gets the week icon; every other value gets the month icon.
            if (item.planType == 1) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_week, 0, 0, 0)
            } else {
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_month, 0, 0, 0)
            }
        }
    }

    /**
     * 获取外勤提醒配置
     */
    private fun getCheckInWarningDialogConfig() {
        // Stores the popup config in DataSet, where TScheduleSignInActivity reads it. A null
        // success stores null; an error keeps the previous value.
        TRemoteRepository.recordingPopupConfig(object : TReqCallback<RecordingPopupConfigModel>() {
            override fun onSuccess(result: RecordingPopupConfigModel?) {
                DataSet.recordingPopupConfigModel = result
            }

            override fun onError(error: Error?) {
            }
        })
    }

    private fun getTitleStr(str: String) = "外勤日历 $str"

    override fun onResume() {
        super.onResume()
    }
    // Runs only while recording and when a last plan id exists. It asks for that plan's status,
    // and neither callback acts on the reply.
    private fun checkForceStopRecord() {
        if (RecordUtil.isRecording()) {
            val lastRecordPlanId = RecordUtil.getLastRecordPlanId()
            if (!TextUtils.isEmpty(lastRecordPlanId)) {
                TRemoteRepository.checkScheduleStatus(mutableListOf(lastRecordPlanId),object : TReqListCallback<List<CalendarTodoModel>>() {
                    override fun onSuccess(result: List<CalendarTodoModel>?, total: Int) {
                    }

                    override fun onError(error: Error?) {
                    }
                })
            }
        }
    }

    // "action_location" refreshes the nearby-customer header; "action_initdata" runs the full
    // reload.
    private val receiver = object  : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            Logger.e("TCalendarTodoListActivi", "bbc>> 广播 action = [${action}]")
            when (action) {
                "action_location" -> {
                    getCustomerNumberNearby()
                }

                "action_initdata" ->{
                    initData()
                }
            }
        }
    }
}
