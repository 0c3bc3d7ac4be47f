/*
 * Binds marker rows, either BLocationModel location records or PlanModel plan records, into list
 * items. convert fills two single-line flow layouts with tag and action chips and wires taps that
 * open WebActivity pages, a map chooser, a feedback dialog or the schedule sign-in screen. The
 * host fills the list through refresh, which puts a marker first followed by its childs, or
 * through refreshAll, which shows only childs and keeps the marker in allValue so it can be shown
 * again later. Both paths replace the data through setNewInstance, which scrolls back to the top,
 * and then resize the RecyclerView to the row count.
 */
package com.lorvelia.market.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.activity.NearBussinessActivity
import com.lorvelia.market.activity.TScheduleSignInActivity
import com.lorvelia.market.activity.WebActivity
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.dialog.TFeedbackDialog
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.IMarkerModel
import com.lorvelia.market.model.PlanModel
import com.lorvelia.market.view.CompanyInfoDialog
import com.lorvelia.market.view.ConfirmDialog
import com.lorvelia.market.view.MapSelectDialog
import com.lorvelia.market.view.SingleLineFlowLayout
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils

import java.net.URLEncoder

/**
 * Each row inflates item_near_info2; the views looked up by id in convert must exist in that
 * layout.
 */
class MarkerInfoAdapter2 : BaseQuickAdapter<IMarkerModel, BaseViewHolder>(R.layout.item_near_info2) {

    /**
     * Set only by refreshAll(value); while it is null the no-argument refreshAll does nothing.
     */
    var allValue: IMarkerModel? = null

    /**
     * Inflates layout_rates, writes item.score into txt_point and appends it, so the score is
     * always the first chip of the left flow after convert clears it.
     */
    private fun addScore(
        holder: BaseViewHolder,
        item: BLocationModel,
        flowLayout: SingleLineFlowLayout
    ) {
        // Inflated with a null parent, so the root's XML layout params are not applied and the
        // flow layout sizes the chip itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_rates, null)
        (view.findViewById(R.id.txt_point) as TextView).text = item.score
        flowLayout.flowView(view)
    }

    private fun addMapTag(
        holder: BaseViewHolder,
        item: BLocationModel,
        flowLayout: SingleLineFlowLayout
    ) {
        // isAround 1 and 2 pick different recommend layouts, and their URLs differ only in the
        // isAround value; any other value, including null, adds no chip.
        if (item.isAround != null && item.isAround == 1) {
            val textView =
                LayoutInflater.from(context).inflate(R.layout.layout_baidu_recommend, null)
                        as TextView
            textView.setOnClickListener {
                (holder.itemView.context as? NearBussinessActivity)?.setNeedRefresh(true)
                context.startActivity(
                    Intent(context, WebActivity::class.java)
                        .putExtra("flag_refresh_location", false)
                        .putExtra("flag_load_url_path", "/customer/map")
                        .putExtra(
                            "flag_load_url_params",
                            "&id=" + item.id + "&aroundId=" + (item.aroundId
                                ?: 0) + "&entry=2&isAround=1&distance=" + item.distance
                        )
                )
            }
            flowLayout.flowView(textView)
        } else if (item.isAround != null && item.isAround == 2) {
            val textView =
                LayoutInflater.from(context).inflate(R.layout.layout_baidu_recommend2, null)
                        as TextView
            textView.setOnClickListener {
                (holder.itemView.context as? NearBussinessActivity)?.setNeedRefresh(true)
                context.startActivity(
                    Intent(context, WebActivity::class.java)
                        .putExtra("flag_refresh_location", false)
                        .putExtra("flag_load_url_path", "/customer/map")
                        .putExtra(
                            "flag_load_url_params",
                            "&id=" + item.id + "&aroundId=" + (item.aroundId
                                ?: 0) + "&entry=2&isAround=2&distance=" + item.distance
                        )
                )
            }
            flowLayout.flowView(textView)
        }

    }

    private fun addLabel(
        holder: BaseViewHolder,
        item: BLocationModel,
        flowLayout: SingleLineFlowLayout
    ) {
        // A null or empty mainLabel adds nothing; otherwise one chip is added per label, in list
        // order.
        if (item.mainLabel != null && item.mainLabel?.size!! > 0) {

            // Padding is converted from dp to px once per call and shared by every label chip.
            val hp = TSDKDensityUtils.dip2px(6)
            val vp = TSDKDensityUtils.dip2px(5)
            item.mainLabel!!.forEach {
                val textView = TextView(context)
                textView.text = it
                textView.textSize = 10f
                textView.setTextColor(Color.parseColor("#22C787"))
                textView.setPadding(hp, vp, hp, vp)
                textView.setBackgroundResource(R.drawable.base_shape_solid_10_22c787_radius_4)
                flowLayout.flowView(textView)
            }

        }
    }

    /**
     * Adds a chip to the right flow that opens TFeedbackDialog with the record's id, name and
     * address; a successful feedback reloads a NearBussinessActivity host.
     */
    private fun addFeedback(
        holder: BaseViewHolder,
        item: BLocationModel,
        flowLayout: SingleLineFlowLayout
    ) {
        val hp = TSDKDensityUtils.dip2px(6)
        val vp = TSDKDensityUtils.dip2px(5)
        val textView = TextView(context).apply {
            text = "反馈"
            textSize = 10f
            setTextColor(Color.parseColor("#F1B00D"))
            gravity = Gravity.CENTER
            setPadding(hp, vp, hp, vp)
            setBackgroundResource(R.drawable.base_fff_ffd692_r4)
            setOnClickListener {
                TFeedbackDialog.showDialog(
                    context,
                    item.id,
                    item.customerName,
                    item.addressDetail,
                    object : TFeedbackDialog.TFeedbackDialogCallback {
                        override fun onFeedbackSuccess() {
                            (context as? NearBussinessActivity)?.refresh()
                        }
                    })
            }
        }

        flowLayout.flowView(textView)

    }

    /**
     * Adds the second right-flow chip, which opens a web page with customerName and cityName
     * URL-encoded as UTF-8; a null value is sent as an empty string, and "A B" becomes "A+B".
     */
    private fun addMoreConnect(
        holder: BaseViewHolder,
        item: BLocationModel,
        flowLayout: SingleLineFlowLayout
    ) {
        val hp = TSDKDensityUtils.dip2px(6)
        val vp = TSDKDensityUtils.dip2px(5)
        val textView = TextView(context).apply {
            text = "更多号码"
            textSize = 10f
            setTextColor(Color.parseColor("#29D181"))
            gravity = Gravity.CENTER
            setPadding(hp, vp, hp, vp)
            setBackgroundResource(R.drawable.base_fff_29d181_r4)
            setOnClickListener {
                WebActivity.startWebActivity(
                    context, "https://saler.example/customer/conclusion?" +
                            "customerName=" + URLEncoder.encode(item.customerName ?: "" , "utf-8") + "&" +
                            "cityName=" + URLEncoder.encode(item.cityName ?: "" , "utf-8"))
            }
        }

        flowLayout.flowView(textView)
    }

    /**
     * Clears both flow layouts, adds chips for location rows, sets the name and address, wires the
     * shared tap handlers and then the type-specific go button.
     */
    override fun convert(holder: BaseViewHolder, item: IMarkerModel) {
        var showLabelFlowLayout = holder.getView<SingleLineFlowLayout>(R.id.single_flow)
        val showLabelFlowLayout2 = holder.getView<SingleLineFlowLayout>(R.id.single_flow_right)

        // Holders are recycled, so without clearing, chips from earlier rows would pile up in the
        // flow layouts.
        showLabelFlowLayout.removeAllViews()
        showLabelFlowLayout2.removeAllViews()

        // Plan rows carry none of these tags, so data is null for them.
        val data = item as? BLocationModel
        if (data != null) {
            // The left flow gets score, map tag and labels in that order; the right flow gets
            // feedback and then more numbers.
            addScore(holder, data, showLabelFlowLayout)
            addMapTag(holder, data, showLabelFlowLayout)
            addLabel(holder, data, showLabelFlowLayout)
            addFeedback(holder, data, showLabelFlowLayout2)
            addMoreConnect(holder, data, showLabelFlowLayout2)
        }

        holder.setText(
            R.id.tv_bussiness_name,
            getName(context, item, holder.adapterPosition)
        ).setText(R.id.tv_bussiness_address, item.subTitle)
        // data is null for plan rows and TextUtils.isEmpty treats null as empty, so plan rows
        // always hide the owner name.
        if (!TextUtils.isEmpty(data?.ownerUserName)) {
            holder.setVisible(R.id.tv_bussiness_name_year, true)
            holder.setText(R.id.tv_bussiness_name_year, data?.ownerUserName)
        } else {
            holder.setVisible(R.id.tv_bussiness_name_year, false)
        }
        holder.getView<View>(R.id.tv_bussiness_name).setOnClickListener(View.OnClickListener {
            // The name tap does nothing when the adapter's context is not a BaseActivity.
            if (context !is BaseActivity) {
                return@OnClickListener
            }
            // Rows whose isAround is not 1 open the plain customer page keyed by mid; mid 7,
            // isAround 2 and distance 300 give "&id=7&entry=2&isAround=2&distance=300".
            if (item.isAround == null || item.isAround != 1) {
                context.startActivity(
                    Intent(
                        context,
                        WebActivity::class.java
                    )
                        .putExtra("flag_refresh_location", false)
                        .putExtra("flag_load_url_path", "/customer")
                        .putExtra(
                            "flag_load_url_params",
                            "&id=" + item.mid + "&entry=2&isAround=" + item.isAround + "&distance=" + item.distance
                        )
                )
                return@OnClickListener
            }
            // isAround 1 opens the map page keyed only by aroundId, which defaults to 0.
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                )
                    .putExtra("flag_refresh_location", false)
                    .putExtra("flag_load_url_path", "/customer/map")
                    .putExtra(
                        "flag_load_url_params",
                        "&aroundId=" + ((item as BLocationModel).aroundId
                            ?: 0) + "&entry=2&isAround=1&distance=" + item.distance
                    )
            )
        })
        // The arrow and the address text both open the same map chooser with the row's
        // bdLat/bdLng.
        holder.getView<View>(R.id.tv_bussiness_address_go)
            .setOnClickListener { MapSelectDialog(context).show(item.bdLat, item.bdLng) }
        holder.getView<View>(R.id.tv_bussiness_address).setOnClickListener {
            MapSelectDialog(context).show(
                item.bdLat,
                item.bdLng
            )
        }
        // Tapping the left flow shows company info when labelList is non-empty; otherwise a row
        // with isAround 1 opens the map page without an id, and any other row does nothing.
        holder.getView<View>(R.id.single_flow).setOnClickListener(View.OnClickListener {

            if (data?.labelList != null && data.labelList?.size!! > 0) {
                Log.e("bbc>", "size: ${data.labelList?.size}")
                // The dialog is built once on the first such tap and then reused for every row,
                // and setData refills it with the tapped record.
                if (dialog == null) {
                    val view: View = View.inflate(context, R.layout.conpany_info, null)
                    dialog = CompanyInfoDialog(context, view)
                }
                dialog?.setData(data)

                return@OnClickListener
            }

            if (data?.isAround == 1) {
                context.startActivity(
                    Intent(
                        context,
                        WebActivity::class.java
                    )
                        .putExtra("flag_refresh_location", false)
                        .putExtra("flag_load_url_path", "/customer/map")
                        .putExtra(
                            "flag_load_url_params",
                            "&aroundId=" + (item.aroundId
                                ?: 0) + "&entry=2&distance=" + item.distance
                        )
                )
            }

        })

        // Location rows get the visit label, plan rows get the sign-in label; a row of any other
        // IMarkerModel type keeps whatever the recycled holder last showed.
        if (item is BLocationModel) {
            // Only plan rows show the plan time and type, so a recycled holder drops them first.
            holder.setGone(R.id.tv_business_plan_time, true).setGone(R.id.tv_plan_type, true)
            holder.setText(R.id.tv_go, "去拜访")
            holder.getView<View>(R.id.tv_go)
                .setOnClickListener(View.OnClickListener {
                    // Both branches open fieldPlanForm with request code 1, so results come back
                    // to the host's onActivityResult. Rows whose isAround is not 1 send
                    // customerId, and isAround rows send isAround and aroundId; name and address
                    // are always encoded.
                    if (item.isAround == null || item.isAround != 1) {
                        (context as Activity).startActivityForResult(
                            Intent(
                                context,
                                WebActivity::class.java
                            )
                                .putExtra("flag_refresh_location", false)
                                .putExtra("flag_load_url_path", "/fieldPlanForm")
                                .putExtra(
                                    "flag_load_url_params",
                                    "&customerName=" + URLEncoder.encode(item.customerName ?: "", "utf-8") + "&customerAddress=" + URLEncoder.encode(item.addressDetail ?: "", "utf-8")  + "&customerId=" + item.id + "&xaxis=" + item.xaxis + "&yaxis=" + item.yaxis
                                ), 1
                        )
                        return@OnClickListener
                    }

                    (context as Activity).startActivityForResult(
                        Intent(
                            context,
                            WebActivity::class.java
                        )
                            .putExtra("flag_refresh_location", false)
                            .putExtra("flag_load_url_path", "/fieldPlanForm")
                            .putExtra(
                                "flag_load_url_params",
                                "&customerName=" + URLEncoder.encode(item.customerName ?: "", "utf-8") + "&customerAddress=" + URLEncoder.encode(item.addressDetail ?: "", "utf-8") + "&isAround=" + item.isAround + "&aroundId=" + item.aroundId + "&xaxis=" + item.xaxis + "&yaxis=" + item.yaxis
                            ), 1
                    )
                })
        } else if (item is PlanModel) {
            // Plan rows show the type badge and a plan time formatted by CommonUtils.secondToHHmm
            // from planTime.
            configPlanTypeIcon(holder, item)
            holder.setText(R.id.tv_go, "签到")
            holder.setVisible(R.id.tv_business_plan_time, true).setText(
                R.id.tv_business_plan_time,
                "计划时间:" + CommonUtils.secondToHHmm(item.planTime)
            )
            holder.getView<View>(R.id.tv_go).setOnClickListener {
                // A plan in state 6 only shows ConfirmDialog; any other state opens
                // TScheduleSignInActivity with customerName and planId.
                if (item.state == 6) {
                    ConfirmDialog(context).show()
                    return@setOnClickListener
                } else {
                    context.startActivity(
                        Intent(context, TScheduleSignInActivity::class.java)
                            .putExtra("customerName", item.customerName)
                            .putExtra("planId", item.id)
                    )
                }
            }
        }

    }


    /**
     * The text and color treat a null plan as 0, but visibility treats it as -1, so null hides the
     * badge. plan 2 shows the second label in green, while plan -1 is hidden even though its text
     * falls to the else branch.
     */
    private fun configPlanTypeIcon(holder: BaseViewHolder, item: IMarkerModel) {
        val textView = holder.getView<TMUIRoundButton>(R.id.tv_plan_type)
        val planType = item.plan ?: 0
        textView.text = getPlanTypeText(planType)
        textView.setBackgroundColorResource(getPlanTypeColor(planType))
        textView.cornerRadius = TSDKDensityUtils.dip2px(4)
        textView.visibility = if ((item.plan ?: -1) < 0) View.GONE else View.VISIBLE
    }

    /**
     * One dialog is shared by all rows and created lazily in the left-flow tap handler.
     */
    var dialog: CompanyInfoDialog? = null


    /**
     * Puts the marker itself first and then its childs; three childs make four rows, which
     * reSetHeight turns into MATCH_PARENT.
     */
    fun refresh(value: IMarkerModel) {
        val list = mutableListOf<IMarkerModel>()
        list.add(value)
        list.addAll(value.childs)
        setNewInstance(list)
        reSetHeight(list.size)
    }

    /**
     * More than two rows fill the parent; zero to two rows wrap their content.
     */
    private fun reSetHeight(size: Int) {
        recyclerView.apply {
            layoutParams.let {
                if (size > 2) {
                    it.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Assigning layoutParams back is what makes the RecyclerView lay out again with
                // the new height.
                layoutParams = it
            }
        }
    }

    override fun setNewInstance(list: MutableList<IMarkerModel>?) {
        super.setNewInstance(list)
        // Scrolls back to the top after every data swap, so a new list never opens at the old
        // scroll position.
        recyclerView.scrollToPosition(0)
    }

    /**
     * Remembers the marker so the no-argument refreshAll can show its childs again, and shows only
     * the childs, without the marker row.
     */
    fun refreshAll(value: IMarkerModel) {
        allValue = value
        setNewInstance(value.childs)
        reSetHeight(value.childs.size)
    }

    /**
     * Shows allValue's childs again without changing the height; it does nothing if
     * refreshAll(value) was never called.
     */
    fun refreshAll() {
        allValue?.apply {
            setNewInstance(this.childs)
        }
    }

    /**
     * Appends the link word and colors only it: content "Shop" has length 4 and the link word has
     * length 2, so the span covers 4 to 6.
     */
    private fun applyLink(content: String, color: Int): SpannableString {
        val link = "导航"
        val text = content + link
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            content.length,
            content.length + link.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * The name always ends in a space; an assist plan (isAssist 1) replaces that space with the
     * calendar icon.
     */
    private fun getName(
        context: Context,
        item: IMarkerModel,
        position: Int
    ): SpannableString {
        var name: String = item.title.toString()
        // trailing space is the slot for the assist icon
        name += " "
        val spannableString = SpannableString(name)
        if (item is PlanModel
            && item.isAssist == 1
        ) {
            // For the title "Cafe" the name is "Cafe " with length 5, so the icon spans 4 to 5 and
            // covers only the space.
            val imageSpan = ImageSpan(context, R.drawable.ic_assist_calendar_schedule)
            spannableString.setSpan(
                imageSpan,
                name.length - 1,
                name.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spannableString
    }


    /**
     * Types 1 to 3 map to their own colors; 0 and any other value fall to the default color.
     */
    private fun getPlanTypeColor(planType: Int): Int {
        return when (planType) {
            1 -> R.color.blue
            2 -> R.color.btn_filled_green_bg_normal
            3 -> R.color.orange_FF6235
            else -> R.color.orange_FF9A2C
        }
    }

    /**
     * The labels follow the same type order as getPlanTypeColor, so the badge text and color
     * always come from the same branch number.
     */
    private fun getPlanTypeText(planType: Int): String {
        return when (planType) {
            1 -> "辅"
            2 -> "量"
            3 -> "活动"
            else -> "普"
        }
    }
}
