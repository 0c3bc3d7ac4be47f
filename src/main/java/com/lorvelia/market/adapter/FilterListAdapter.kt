/*
 * Renders flat filter options, with a check icon and a bold, selected title for chosen rows. A tap
 * is only forwarded to the item child click listener with its position. The adapter never changes
 * isFilterSelected, so the listener has to.
 */
package com.lorvelia.market.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.model.BaseFilterModel

class FilterListAdapter : BaseQuickAdapter<BaseFilterModel, BaseViewHolder>(R.layout.item_filter_list) {
    override fun convert(holder: BaseViewHolder, item: BaseFilterModel) {
        val tvTitle = holder.getView<TMUIRoundButton>(R.id.tv_title)
        tvTitle.text = item.filterTitle
        // Both branches set all three views, so recycled holders are reset.
        if (item.isFilterSelected) {
            holder.setVisible(R.id.iv_check, true)
            tvTitle.isSelected = true
            tvTitle.paint?.isFakeBoldText = true
        } else {
            holder.setVisible(R.id.iv_check, false)
            tvTitle.isSelected = false
            tvTitle.paint?.isFakeBoldText = false
        }

        holder.getView<View>(R.id.ll_item).setOnClickListener {
            getOnItemChildClickListener()?.onItemChildClick(this, it, holder.adapterPosition)
        }
    }
}
