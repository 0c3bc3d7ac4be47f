/*
 * Binds a calendar list of customer visit plans, choosing a row layout from each model's itemType
 * and wiring each row's buttons. convert is the single binding entry: it resets the shared extend
 * button, then per type fills the title (built as a SpannableString by initTitle), address, times
 * and action rows. It also attaches handlers that open WebActivity pages, map dialogs, the
 * nearby-business screen, permission requests or the delete dialog. The field button is replaced
 * on every convert call and read again by initActionListX in that same call, so one row's binding
 * must finish before the next begins. Recording rows come from generateRecordAndPlayItem, and
 * refresh clears RecordUtil's append map before swapping in new data.
 */
package com.lorvelia.market.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mirovo.tmui.widget.dialog.TMUIDialog
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.activity.NearBussinessActivity
import com.lorvelia.market.activity.WebActivity
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.common.RoundRectSpan
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.util.PlayController
import com.lorvelia.market.util.PlayManager
import com.lorvelia.market.view.MapSelectDialog
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

import java.net.URLEncoder
import java.text.DateFormat

/**
 * JvmOverloads gives Java callers a no-argument constructor that starts from an empty ArrayList;
 * the list goes to the multi-item base, which inflates the layout registered for each item's
 * itemType.
 */
class TCalendarTodoListAdapter @JvmOverloads constructor(data: MutableList<CalendarTodoModel> = ArrayList()) :
    BaseMultiItemQuickAdapter<CalendarTodoModel, BaseViewHolder>(data) {
    /**
     * Built only on first use, so a list with no type 3 or 4 rows never creates the formatter; it
     * is shared by every millis2String call in convert.
     */
    private val dateFormat: DateFormat by lazy { CalendarDateFormat() }
    /**
     * Holds the tv_up_image button of the row currently being bound; convert replaces it at its
     * start and initActionListX may show it, so it only refers to the right row during one convert
     * call.
     */
    private var button: TMUIRoundButton? = null
    private var isNewVersion = false
    /**
     * Public so code outside the adapter can read it; it is set to a type 1 row's item just before
     * that row's sign-out button opens WebActivity.
     */
    var signOutItem: CalendarTodoModel? = null

    init {
        // Types 0, 5 and 6 share one layout and types 1 and 2 share another, so convert must tell
        // them apart by itemType; a new type needs both a registration here and a branch in
        // convert.
        addItemType(0, R.layout.item_calendar_todo_to_be_started)
        // 签到
        addItemType(1, R.layout.item_calendar_todo_common)
        // 签退
        addItemType(2, R.layout.item_calendar_todo_common)
        // 已完成
        addItemType(3, R.layout.item_calendar_todo_finished)
        // 已过期
        addItemType(4, R.layout.item_calendar_todo_expired)
        // 即将开始
        addItemType(5, R.layout.item_calendar_todo_to_be_started)
        addItemType(6, R.layout.item_calendar_todo_to_be_started)
    }

    /**
     * Runs for every bind, including recycled rows, so each branch sets its own texts, visibility
     * and listeners rather than relying on what a previous item left in the views.
     */
    override fun convert(holder: BaseViewHolder, item: CalendarTodoModel) {
        //公用
        button = holder.itemView.findViewById(R.id.tv_up_image)
        // Hidden first for every row; initActionListX makes it visible again only for item states
        // 1 and 2, which are reached only from types 1 and 2.
        button?.visibility = View.GONE
        // The lambda captures this row's item, so the extend page gets this row's planId even
        // after the button field later points at another row. The page opens only when the context
        // is an AppCompatActivity.
        button?.setOnClickListener {
            if (context is AppCompatActivity) {
                context.startActivity(
                    Intent(
                        context,
                        WebActivity::class.java
                    )
                        .putExtra("flag_load_url_path", "/outwork/extend")
                        .putExtra("flag_load_url_params", "&planId=" + item.id)
                )
            }
        }
        // Every branch reads ids such as tv_title, tv_address, btn_nav and btn_nearby, so those
        // ids must exist in each layout registered in init for the matching type.
        when (item.itemType) {
            0, 6 -> {
                //即将开始，进行中
                val title = holder.getView<TextView>(R.id.tv_title)
                // initTitle also shows or hides the competitor price button in this row, so
                // calling it per branch keeps that button in step with the item.
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                // Only types 0 and 6 prefix the address with a label; the other types put the raw
                // address in the same view.
                holder.getView<TextView>(R.id.tv_address).text =
                    "签到地址：" + item.arriveAddress
                configPlanTypeIcon(holder, item)
                // A null xaxis or yaxis is passed as 0.0, so the map dialog receives 0.0 for any
                // missing coordinate.
                holder.getView<View>(R.id.btn_nav)
                    .setOnClickListener { v: View? ->
                        MapSelectDialog(
                            context
                        ).show(
                            item.xaxis ?: 0.0, item.yaxis ?: 0.0
                        )
                    }
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                // planTime goes through CommonUtils.secondToHHmm, so it is treated as seconds; the
                // formatted time follows the label.
                holder.getView<TextView>(R.id.tv_time_item_calendar_todo_started).text =
                    "计划时间:" + CommonUtils.secondToHHmm(item.planTime)
                val tvSign =
                    holder.getView<TMUIRoundButton>(R.id.tv_sign_item_calendar_todo_started)
                // Type 5 uses the same button id with an orange colour and another label, so each
                // branch must set colour, text and listener again on a recycled view.
                tvSign.setBackgroundColorResource(R.color.green)
                tvSign.text = "签到"
                // Requests coarse and fine location with a reason dialog before the system prompt
                // and a settings dialog for refused permissions, with the 48-hour block off;
                // SignInPermissionCallback gets the item and this adapter. The cast requires the
                // adapter's context to be a FragmentActivity, or the click throws.
                tvSign.setOnClickListener { v: View? ->
                    TSDKPermission.init((context as FragmentActivity))
                        .permissions(
                            mutableListOf(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        )
                        .onExplainRequestReason { scope: ExplainScope, permissionsToRequest: List<String> ->
                            scope.showRequestReasonDialog(
                                DefaultDialog(
                                    TSDKActivityUtils.getTopActivity() as Context,
                                    permissionsToRequest
                                )
                            )
                        }
                        .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                            scope.showForwardToSettingsDialog(
                                deniedList,
                                "申请定位权限",
                                "去设置",
                                "取消"
                            )
                        }
                        .setNeedToForbidRequestIn48Hours(false)
                        .explainReasonBeforeRequest()
                        .request(SignInPermissionCallback(item, this))
                }
                // Delete is shown for types 0, 6, 1 and 2 and hidden in types 3, 4 and 5, so each
                // branch sets it explicitly for recycled rows.
                val delete = holder.getView<View>(R.id.iv_delete)
                delete.visibility = View.VISIBLE
                delete.setOnClickListener { v: View? ->
                    showDeleteConfirmMessageDialog(
                        item.id
                    )
                }
            }
            // Types 1 and 2 share one layout and differ mainly in the tv_sign button: gray outline
            // with sign-out for 1, green outline with add-communication for 2.
            1 -> {
                //签到
                val title = holder.getView<TextView>(R.id.tv_title)
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                val address = holder.getView<TextView>(R.id.tv_address)
                address.text = item.arriveAddress
                val btnNav = holder.getView<View>(R.id.btn_nav)
                btnNav.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    )
                        .show(
                            item.xaxis ?: 0.0, item.yaxis ?: 0.0
                        )
                }
                configPlanTypeIcon(holder, item)
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                // Tapping the address text opens the same map dialog as the navigation button.
                address.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    ).show(
                        item.xaxis ?: 0.0, item.yaxis ?: 0.0
                    )
                }
                val tvSign =
                    holder.getView<TMUIRoundButton>(R.id.tv_sign_item_calendar_todo_common)
                // Draws a 1dp outline in the text colour instead of a filled background, which the
                // started layout uses.
                tvSign.setStrokeData(
                    TSDKDensityUtils.dip2px(1),
                    context.getColor(R.color.gray_B6B6B6)
                )
                tvSign.setTextColor(context.getColor(R.color.gray_B6B6B6))
                // getTitle returns its content argument as given, so the label is the literal text
                // passed here.
                tvSign.text =
                    getTitle(item.id.toString(), "签退")
                tvSign.setOnClickListener { v: View? ->
                    signOutItem = item
                    WebActivity.startWebActivity(
                        context,
                        "https://sales.example/outwork/communication-content?id=" + item.customerId + "&planId=" + item.id,
                        2
                    )
                }
                val delete = holder.getView<View>(R.id.iv_delete)
                delete.visibility = View.VISIBLE
                delete.setOnClickListener { v: View? ->
                    showDeleteConfirmMessageDialog(
                        item.id
                    )
                }
                val llActionList =
                    holder.getView<LinearLayout>(R.id.ll_action_list_item_calendar_todo_common)
                llActionList.visibility = View.VISIBLE
                // The action list shows sign-in and recording steps by item.state, not by
                // itemType, so a type 1 row with state 2 shows the signed-out entry.
                initActionListX(llActionList, item)
            }
            2 -> {
                //签退，添加沟通计划
                val title = holder.getView<TextView>(R.id.tv_title)
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                val address = holder.getView<TextView>(R.id.tv_address)
                address.text = item.arriveAddress
                holder.getView<View>(R.id.btn_nav)
                    .setOnClickListener {
                        MapSelectDialog(
                            context
                        )
                            .show(
                                item.xaxis ?: 0.0, item.yaxis ?: 0.0
                            )
                    }
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                address.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    ).show(
                        item.xaxis ?: 0.0, item.yaxis ?: 0.0
                    )
                }
                configPlanTypeIcon(holder, item)
                val tvSign =
                    holder.getView<TMUIRoundButton>(R.id.tv_sign_item_calendar_todo_common)
                tvSign.setStrokeData(
                    TSDKDensityUtils.dip2px(1),
                    context.getColor(R.color.green)
                )
                tvSign.setTextColor(context.getColor(R.color.green))
                tvSign.text =
                    getTitle(item.id.toString(), "新增沟通")
                tvSign.setOnClickListener { v: View? ->
                    if (context is AppCompatActivity) {
                        // Path and params travel as separate extras; params are joined with
                        // leading ampersands and appended without encoding.
                        context.startActivity(
                            Intent(
                                context,
                                WebActivity::class.java
                            )
                                .putExtra(
                                    "flag_load_url_path",
                                    "/outwork/communication-content"
                                )
                                .putExtra(
                                    "flag_load_url_params",
                                    "&id=" + item.customerId + "&intentionKey=" + item.customerIntention + "&planId=" + item.id + "&topic=" + item.topic
                                )
                        )
                    }
                }
                val delete = holder.getView<View>(R.id.iv_delete)
                delete.visibility = View.VISIBLE
                delete.setOnClickListener { v: View? ->
                    showDeleteConfirmMessageDialog(
                        item.id
                    )
                }
                val llActionList =
                    holder.getView<LinearLayout>(R.id.ll_action_list_item_calendar_todo_common)
                llActionList.visibility = View.VISIBLE
                initActionListX(llActionList, item)
            }
            // Finished rows hide delete and its divider line, then show sign-in, sign-out and
            // visit length in place of action buttons.
            3 -> {
                //已完成
                holder.setGone(R.id.iv_delete, true).setGone(
                    R.id.line1, true
                )
                val title = holder.getView<TextView>(R.id.tv_title)
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                //签到
                holder.getView<TextView>(R.id.tv_sign_in_time_item_calendar_todo_finished).text =
                    "签到:" + TSDKTimeUtils.millis2String((item.arriveTime ?: 0L) * 1000L, dateFormat)
                // arriveTime and leaveTime are seconds, so they are multiplied by 1000 for
                // millis2String; a null time becomes 0 and formats as the epoch start.
                holder.getView<TextView>(R.id.tv_sign_out_time_item_calendar_todo_finished).text =
                    "签退:" + TSDKTimeUtils.millis2String(1000L * (item.leaveTime ?: 0L), dateFormat)
                // ceilMinute rounds up, so a duration of 61 seconds shows 2 minutes and 0 seconds
                // shows 0.
                holder.getView<TextView>(R.id.tv_finish_time_item_calendar_todo_finished).text =
                    "拜访：" + ceilMinute(item.duration ?: 0) + "分钟"
                val address = holder.getView<TextView>(R.id.tv_address)
                address.text = item.arriveAddress
                holder.getView<View>(R.id.btn_nav)
                    .setOnClickListener { v: View? ->
                        MapSelectDialog(
                            context
                        )
                            .show(
                                item.xaxis ?: 0.0, item.yaxis ?: 0.0
                            )
                    }
                configPlanTypeIcon(holder, item)
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                address.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    ).show(
                        item.xaxis ?: 0.0, item.yaxis ?: 0.0
                    )
                }
                //显示录音内容
                val ll_record = holder.getView<LinearLayout>(R.id.ll_record)
                // Cleared first because a recycled row would otherwise keep the player views of
                // every earlier bind.
                ll_record.removeAllViews()
                // A null id becomes "0" and a null path an empty string; itemType 3 is passed as
                // the state, so the append option is turned off for finished rows.
                ll_record.addView(
                    generateRecordAndPlayItem(
                        item.id?.toString() ?: "0", item.recordingPathMap?.path ?: "",
                        item.recordingPathMap?.secondTime ?: 0, item.recordingTxtUrl, item.itemType
                    )
                )
            }
            // Expired rows hide delete like finished ones but show only the sign-in time and no
            // recording.
            4 -> {
                //已过期
                holder.setGone(R.id.iv_delete, true).setGone(
                    R.id.line1, true
                )
                val title = holder.getView<TextView>(R.id.tv_title)
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                //签到

                val address = holder.getView<TextView>(R.id.tv_address)
                // Same seconds-to-milliseconds step as the finished row; a null arriveTime shows
                // the epoch start.
                holder.getView<TextView>(R.id.tv_sign_in_time_item_calendar_todo_expired).text =
                    "签到:" + TSDKTimeUtils.millis2String(1000L * (item.arriveTime ?: 0L), dateFormat)
                address.text = item.arriveAddress
                holder.getView<View>(R.id.btn_nav)
                    .setOnClickListener { v: View? ->
                        MapSelectDialog(
                            context
                        )
                            .show(
                                item.xaxis ?: 0.0, item.yaxis ?: 0.0
                            )
                    }
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                address.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    ).show(
                        item.xaxis ?: 0.0, item.yaxis ?: 0.0
                    )
                }
                configPlanTypeIcon(holder, item)
            }
            // Type 5 reuses the started layout but without delete, and its button reopens the plan
            // form instead of signing in.
            5 -> {
                //即将开始
                holder.setGone(R.id.iv_delete, true).setGone(
                    R.id.line1, true
                )
                val title = holder.getView<TextView>(R.id.tv_title)
                title.text = initTitle(
                    context,
                    item,
                    holder
                )
                title.setOnClickListener { v: View? ->
                    gotoCustomerDetail(
                        context,
                        item.customerId
                    )
                }
                holder.getView<TextView>(R.id.tv_time_item_calendar_todo_started).text =
                    "计划时间:" + CommonUtils.secondToHHmm(item.planTime)
                val address = holder.getView<TextView>(R.id.tv_address)
                address.text = item.arriveAddress
                holder.getView<View>(R.id.btn_nav)
                    .setOnClickListener { v: View? ->
                        MapSelectDialog(
                            context
                        )
                            .show(
                                item.xaxis ?: 0.0, item.yaxis ?: 0.0
                            )
                    }
                holder.getView<View>(R.id.btn_nearby)
                    .setOnClickListener { v: View? ->
                        goToCustomerNearbyMap(
                            item
                        )
                    }
                address.setOnClickListener { v: View? ->
                    MapSelectDialog(
                        context
                    ).show(
                        item.xaxis ?: 0.0, item.yaxis ?: 0.0
                    )
                }
                configPlanTypeIcon(holder, item)
                val tvSign =
                    holder.getView<TMUIRoundButton>(R.id.tv_sign_item_calendar_todo_started)
                tvSign.setBackgroundColorResource(R.color.orange_FF9A2C)
                tvSign.text = "重启计划"
                tvSign.setOnClickListener { v: View? ->
                    if (context is AppCompatActivity) {
                        val intent =
                            Intent(context, WebActivity::class.java)
                        intent.putExtra("flag_load_url_path", "/fieldPlanForm")
                        // Name and address are URL-encoded as UTF-8 with null turned into an empty
                        // string; ids, planType and coordinates are joined as they are, so a null
                        // one appears as the text null.
                        intent.putExtra(
                            "flag_load_url_params",
                            "&customerName=" + URLEncoder.encode(item.customerName ?: "", "utf-8") + "&customerId=" + item.customerId + "&customerAddress=" + URLEncoder.encode(item.arriveAddress ?: "", "utf-8") + "&planType=" + item.planType + "&xaxis=" + item.xaxis + "&yaxis=" + item.yaxis
                        )
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Requests storage, audio and coarse location through requestPermission; the
     * SignOutPermissionCallback instance serves as the (Boolean) -> Unit result handler.
     */
    fun signOutClick(item: CalendarTodoModel) {
        requestPermission(SignOutPermissionCallback(item))
    }

    /**
     * Queries link history only when address, cityId, customerId, customerName and ownerUserId are
     * all non-null; otherwise it shows a short toast and sends nothing.
     */
    private fun addWechat(item: CalendarTodoModel) {
        if (item.arriveAddress != null && item.cityId != null && item.customerId != null && item.customerName != null && item.ownerUserId != null) {
            TRemoteRepository.queryLinkHistory(
                item.customerId,
                AddWechatCallback(null, this, item)
            )
        } else {
            Toast.makeText(context, "用户数据不全，无法生成加微信息", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps planType to a colour resource and resolves it with context.getColor, so the result is a
     * packed colour value, not a resource id. Type 0 and any value above 3 share the else colour.
     */
    @ColorInt
    private fun getPlanTypeColor(businessType: Int): Int {
        val colorRes: Int = when (businessType) {
            1 -> {
                R.color.blue
            }
            2 -> {
                R.color.btn_filled_green_bg_normal
            }
            3 -> {
                R.color.orange_FF6235
            }
            else -> {
                R.color.orange_FF9A2C
            }
        }
        return context.getColor(colorRes)
    }

    /**
     * Uses the same planType cases as getPlanTypeColor; every branch returns non-empty text, so
     * initTitle always adds a type badge.
     */
    private fun getPlanTypeText(businessType: Int): String {
        return when (businessType) {
            1 -> {
                "辅"
            }
            2 -> {
                "量"
            }
            3 -> {
                "活动"
            }
            else -> {
                "普"
            }
        }
    }

    private fun configPlanTypeIcon(holder: BaseViewHolder, item: CalendarTodoModel) {
    }

    private fun getTitle(planId: String, content: String): String {
        return content
    }

    /**
     * 初始化操作列表
     */
    private fun initActionListX(llActionList: LinearLayout, item: CalendarTodoModel) {
        // Emptied first because a recycled row would otherwise append a second set of action
        // views. Vertical orientation stacks the steps.
        llActionList.removeAllViews()
        llActionList.orientation = LinearLayout.VERTICAL
        // A null state counts as 0, which matches no branch, so the list stays empty and the
        // extend button stays hidden from convert.
        when (item.state ?: 0) {
            1 -> {
                // Sign-in time goes through secondToHHmm, so arriveTime is read as seconds here
                // too.
                llActionList.addView(
                    generateSignInItem(
                        "签到 " + CommonUtils.secondToHHmm(item.arriveTime)
                    )
                )
                //录音显示
                llActionList.addView(
                    generateRecordAndPlayItem(
                        item.id.toString(), item.recordingPathMap?.path,
                        item.recordingPathMap?.secondTime ?: 0,
                        item.recordingTxtUrl, item.itemType
                    )
                )
                //未沟通
                llActionList.addView(generateToBeCommunicatedItem())
                // Relies on button having been set to this row's view at the start of the same
                // convert call.
                button?.visibility = View.VISIBLE
            }
            2 -> {
                llActionList.addView(
                    generateSignInItem(
                        "签到 " + CommonUtils.secondToHHmm(item.arriveTime)
                    )
                )
                //录音显示
                llActionList.addView(
                    generateRecordAndPlayItem(
                        item.id.toString(), item.recordingPathMap?.path,
                        item.recordingPathMap?.secondTime ?: 0,
                        item.recordingTxtUrl, item.itemType
                    )
                )
                // State 2 replaces the to-be-communicated entry with a signed-out line built from
                // communicateTime.
                llActionList.addView(
                    generateToBeSignOutItem(
                        "已签退 " + CommonUtils.secondToHHmm(item.communicateTime)
                    )
                )
                button?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 签到
     */
    private fun generateSignInItem(content: String): View {
        // Inflated with no parent, so the XML root's layout_ attributes are not applied and
        // LinearLayout.addView supplies default params.
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_calendar_sign_in_action_sign_in, null)
        itemView.findViewById<TextView>(R.id.tv_content_item_calendar_sign_in_action_sign_in)
            .setText(content)
        return itemView
    }

    /**
     * 录音
     */
    private fun generateRecordAndPlayItem(
        planId: String, url: String?, playTime: Int,
        detailWebUrl: String?, state: Int
    ): View {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_play_layout, null)
        // Set by hand because inflating without a parent drops the XML layout params; the row
        // spans full width with an 8dp top gap.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = TSDKDensityUtils.dip2px(8)
        itemView.layoutParams = layoutParams
        // Each call creates a new controller for this view and passes it to the shared PlayManager
        // instance.
        val playController = PlayController(
            itemView,
            planId, url, playTime, true
        )
        playController.setRecordDetail(context, detailWebUrl, null)
        PlayManager.getInstance().setPlayController(playController)
        // Only states below 2 show the append option: with the values used in this file, itemType
        // 1 gives true, while 2 and 3 give false.
        playController.isShowRecordAppend(state < 2)
        return itemView
    }

    /**
     * 待沟通
     */
    private fun generateToBeCommunicatedItem(): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_sign_in_action_to_be_communicated, null)
    }

    /**
     * 未签退
     */
    private fun generateToBeSignOutItem(content: String): View {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_sign_in_action_to_be_sign_out, null)
        // Looks up the sign-in text id inside the sign-out layout, so that layout must contain a
        // view with that id.
        itemView.findViewById<TextView>(R.id.tv_content_item_calendar_sign_in_action_sign_in)
            .setText(content)
        return itemView
    }

    /**
     * Opens the customer page only from a BaseActivity context and does nothing otherwise; a null
     * customerId is written into the params as the text null.
     */
    private fun gotoCustomerDetail(context: Context, customerId: Int?) {
        if (context is BaseActivity) {
            context.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra("flag_load_url_path", "/customer")
                    .putExtra("flag_load_url_params", "&id=$customerId&entry=2")
            )
        }
    }

    private fun showDeleteConfirmMessageDialog(id: Int?) {
        // Cancel only dismisses; confirm uses the negative style and passes the dialog to
        // DeleteScheduleCallback along with this adapter.
        TMUIDialog.MessageDialogBuilder(context)
            .setMessage("请确认删除该行程吗？\n协访行程也会同时删除")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction(
                0,
                "确认",
                TMUIDialog.ACTION_PROP_NEGATIVE
            ) { dialog, index ->
                if (RecordUtil.isRecording(id.toString())) { //正在录音时删除行程停止录音
                    // Any recording running for this plan is stopped first, so it does not keep
                    // going for a schedule the delete removes.
                    RecordUtil.stop(false)
                }
                TRemoteRepository.deleteSchedule(
                    id,
                    DeleteScheduleCallback(this, dialog)
                )
            }
            .create(R.style.TMUI_Dialog).show()
    }

    /**
     * Clears RecordUtil's append map before setList so append state from the old list does not
     * carry over to the new rows.
     */
    fun refresh(datas: List<CalendarTodoModel>) {
        RecordUtil.clearAppendMap()
        setList(datas)
    }

    private fun ceilMinute(second: Int): Int {
        // Divides as a Double so the fraction survives before rounding up: 90 seconds gives 1.5,
        // then 2.
        return Math.ceil(second.toDouble() / 60).toInt()
    }

    /**
     * Builds the title as optional state space, a space, customer name, a space, optional assist
     * space, then type text; image spans replace the placeholder spaces. With state 3, isAssist 1,
     * planType 2 and name "Li", the title has 7 characters: index 0 holds the finished icon, index
     * 5 the assist icon, and index 6 the badge.
     */
    private fun initTitle(
        context: Context, item: CalendarTodoModel, baseViewHolder: BaseViewHolder
    ): SpannableString {
        val price = baseViewHolder.getView<View>(R.id.btn_price_competitor)
        // The competitor price button shows only when competitionUrl is non-empty; its click
        // passes that URL as the host extra.
        price.visibility = if (TextUtils.isEmpty(item.competitionUrl)) View.GONE else View.VISIBLE
        price.setOnClickListener { v: View? ->
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                )
                    .putExtra("flag_load_url_host", item.competitionUrl.toString())
            )
        }
        //加一个空格占位图标
        var stateStr = ""
        if (item.state == 3 || item.state == 4) {
            // Only states 3 and 4 get this leading character, which the image span at index 0
            // covers.
            stateStr = " "
        }
        val isAssistStr = if (item.isAssist == 1) " " else ""
        val typeStr = getPlanTypeText(item.planType ?: 0)
        val title = stateStr + " " + item.customerName + " " + isAssistStr + typeStr
        val spannableString = SpannableString(title)
        //设置图片 start_adjust
        if (item.state == 3 || item.state == 4) {
            val imageResId =
                if (item.state == 3) R.drawable.ic_finished_calendar_schedule else R.drawable.ic_expired_calendar_schedule
            // ImageSpan.ALIGN_CENTER exists only from API 29, so older devices use the default
            // bottom alignment.
            val imageSpan: ImageSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSpan(context, imageResId, ImageSpan.ALIGN_CENTER)
            } else {
                ImageSpan(context, imageResId)
            }
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Start of the type text; the character just before it is the assist space when isAssist
        // is 1 and the plain separator otherwise.
        val typeIndex = title.length - typeStr.length
        if (item.isAssist == 1) {
            val isAssistImageSpan =
                ImageSpan(context, R.drawable.ic_assist_calendar_schedule)
            spannableString.setSpan(
                isAssistImageSpan, typeIndex - 1, typeIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        //设置图片 end_adjust

        //文本span
        if (typeStr.isNotEmpty()) {
            // One dp in pixels scales the badge's 4dp and 2dp values to the screen density.
            val oneDp = TSDKDensityUtils.dip2px(1).toFloat()
            val typeSpan =
                RoundRectSpan(
                    getPlanTypeColor(item.planType ?: 0), context.getColor(R.color.white), 4 * oneDp,
                    oneDp * 2
                )
            // AbsoluteSizeSpan with true reads 12 as dp, so the badge text is 12dp whatever the
            // title's own size is.
            spannableString.setSpan(
                AbsoluteSizeSpan(12, true), title.length - typeStr.length,
                title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                typeSpan,
                title.length - typeStr.length,
                title.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    private fun goToCustomerNearbyMap(item: CalendarTodoModel) {
        // Elvis binds tighter than ==, so a null coordinate counts as 0.0; either coordinate being
        // 0.0 shows the toast and stops.
        if (item.yaxis ?: 0.0 == 0.0 || item.xaxis ?: 0.0 == 0.0) {
            TSDKToastUtils.show("当前客户无详细地址位置，无法查看附近客户")
            return
        }
        if (context is AppCompatActivity) {
            val intent = Intent(context, NearBussinessActivity::class.java)
            intent.putExtra("is_specific_location", true)
            // yaxis is sent as latitude and xaxis as longitude, the same pair the map dialogs
            // receive in x, y order.
            intent.putExtra("is_specific_latitude", item.yaxis ?: 0.0)
            intent.putExtra("is_specific_longitude", item.xaxis ?: 0.0)
            context.startActivity(intent)
        }
    }

    private fun requestPermission(permissionCallback: (Boolean) -> Unit) {
        // Uses the top activity rather than the adapter's context; the cast requires that activity
        // to be a FragmentActivity, or it throws.
        val activity = TSDKActivityUtils.getTopActivity() as FragmentActivity
        // Requests storage read and write, audio recording and coarse location with the reason
        // shown before the system prompt; RequestPermissionCallback wraps the (Boolean) -> Unit
        // lambda it is given.
        TSDKPermission.init(activity)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason(RequestPermissionExplainCallback(activity))
            .onForwardToSettings(RequestPermissionForwardCallback())
            .setNeedToForbidRequestIn48Hours(false)
            .request(
                RequestPermissionCallback(permissionCallback)
            )
    }
}
