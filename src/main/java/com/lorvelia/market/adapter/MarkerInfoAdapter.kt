/*
 * Lists a map marker followed by its child markers, as set by refresh. Each row shows a title,
 * numbered when there is more than one row, and an address ending in a green label that opens
 * MapSelectDialog at the item's BD coordinates. The action button depends on the item type: by
 * default it opens the customer web page. For a BLocationModel it opens the plan form. For a
 * PlanModel it opens sign-in and also shows the plan time and a plan type badge.
 */
package com.lorvelia.market.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.activity.TScheduleSignInActivity
import com.lorvelia.market.activity.WebActivity
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.IMarkerModel
import com.lorvelia.market.model.PlanModel
import com.lorvelia.market.view.ConfirmDialog
import com.lorvelia.market.view.MapSelectDialog
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import java.net.URLEncoder

class MarkerInfoAdapter : BaseQuickAdapter<IMarkerModel, BaseViewHolder>(R.layout.item_near_info) {
    override fun convert(holder: BaseViewHolder, item: IMarkerModel) {
        holder.setText(R.id.tv_bussiness_name, getName(context, item, holder.adapterPosition))
            .setText(
                R.id.tv_bussiness_address,
                applyLink(item.subTitle, holder.itemView.context.getColor(R.color.green))
            )
        // Default action; the subtype branches below replace this listener.
        holder.getView<View>(R.id.tv_go).setOnClickListener {
            // 跳转h5的T客户详情
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                ).putExtra("flag_load_url_path", "/customer")
                    .putExtra("flag_load_url_params", "&id=${item.mid}&entry=2")
            )
        }
        holder.getView<View>(R.id.tv_bussiness_address).setOnClickListener {
            MapSelectDialog(context).show(item.getBDLat(), item.getBDLng())
        }
        // Only plan rows show the plan time and type, so a recycled holder drops them first.
        holder.setGone(R.id.tv_business_plan_time, true).setGone(R.id.tv_plan_type, true)
        if (item is BLocationModel) {
            holder.setText(R.id.tv_go, "新建计划")
            // Needs an Activity context, or the cast fails; the result comes back under request
            // code 1. Name and address are URL-encoded as UTF-8 for the query string, with null
            // sent as an empty value.
            holder.getView<View>(R.id.tv_go).setOnClickListener {
                // 跳转邀约计划
                (context as Activity).startActivityForResult(
                    Intent(context, WebActivity::class.java)
                        .putExtra("flag_load_url_path", "/fieldPlanForm")
                        .putExtra(
                            "flag_load_url_params",
                            "&customerName=${URLEncoder.encode(item.customerName ?: "", "utf-8")}&customerId=${item.id}&customerAddress=${URLEncoder.encode(item.addressDetail ?: "", "utf-8")}&xaxis=${item.xaxis}&yaxis=${item.yaxis}"
                        ), 1
                )
            }
        } else if (item is PlanModel) {
            configPlanTypeIcon(holder, item)
            holder.setText(R.id.tv_go, "签到")
            // Made visible only here; the reset above hides it for other item types.
            holder.setVisible(R.id.tv_business_plan_time, true)
                .setText(
                    R.id.tv_business_plan_time, "计划时间:${
                        CommonUtils.secondToHHmm(item.planTime)
                    }"
                )
            // When state is 6 only a ConfirmDialog appears; any other state opens sign-in with the
            // customer name and plan id.
            holder.getView<View>(R.id.tv_go).setOnClickListener {
                // 签到
                if (item.state == 6) {
                    ConfirmDialog(context).show()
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

    private fun configPlanTypeIcon(holder: BaseViewHolder, item: IMarkerModel) {
        val tvPlanType = holder.getView<TMUIRoundButton>(R.id.tv_plan_type)
        // A null plan uses the type 0 text and color but hides the badge, since the visibility
        // test treats null as -1.
        tvPlanType.text = getPlanTypeText(item.plan ?: 0)
        tvPlanType.setBackgroundColorResource(getPlanTypeColor(item.plan ?: 0))
        tvPlanType.setCornerRadius(TSDKDensityUtils.dip2px(4))
        tvPlanType.visibility =
            if ((item.plan ?: -1) < 0) View.GONE else View.VISIBLE
    }

    /**
     * Puts the marker itself at position 0 and its childs after it, replacing the adapter's data.
     */
    fun refresh(value: IMarkerModel) {
        val childs = value.childs
        val tempList = mutableListOf<IMarkerModel>()
        tempList.add(value)
        tempList.addAll(childs)
        setNewInstance(tempList)
    }

    /**
     * Appends the two-character label and colors just those two characters, e.g. a 10-character
     * address gives a 12-character string with the span on 10 to 12.
     */
    private fun applyLink(text: String, color: Int): SpannableString {
        val spannableString = SpannableString(text + "导航")
        spannableString.setSpan(
            ForegroundColorSpan(color),
            text.length,
            text.length + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun getName(
        context: Context,
        item: IMarkerModel,
        position: Int
    ): SpannableString {
        // Numbering only appears with two or more rows; position 0 reads "1." followed by the
        // title.
        var text = if (data.size == 1) {
            item.title
        } else {
            "${position + 1}." + item.title
        }
        // The trailing space gives the assist icon a character to replace, so the title text stays
        // whole.
        text += " "
        val spannableString = SpannableString(text)
        if (item is PlanModel && item.isAssist == 1) {
            spannableString.setSpan(
                ImageSpan(context, R.drawable.ic_assist_calendar_schedule),
                text.length - 1,
                text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * Types 0 to 3 map to their own colors; any other value falls back to the type 0 color.
     */
    private fun getPlanTypeColor(planType: Int) = when (planType) {
        0 -> R.color.orange_FF9A2C
        1 -> R.color.blue
        2 -> R.color.btn_filled_green_bg_normal
        3 -> R.color.orange_FF6235
        else -> R.color.orange_FF9A2C
    }

    /**
     * Same fallback as the color: unknown types show the type 0 label.
     */
    private fun getPlanTypeText(planType: Int) = when (planType) {
        0 -> "普"
        1 -> "辅"
        2 -> "量"
        3 -> "活动"
        else -> "普"
    }
}
