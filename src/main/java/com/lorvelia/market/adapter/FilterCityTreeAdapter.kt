/*
 * Drives one level of a cascading city picker, where each adapter can be linked to the next
 * level's adapter and list. Selecting a row makes it the only selected row and redraws the old and
 * new rows. It then loads that row's children into the next level with the first child selected,
 * and this repeats down every linked level.
 */
package com.lorvelia.market.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mirovo.tmui.widget.round.TMUIRoundButton
import com.lorvelia.market.R
import com.lorvelia.market.model.CityTree

class FilterCityTreeAdapter : BaseQuickAdapter<CityTree, BaseViewHolder>(R.layout.item_filter_city_tree) {

    var nextLevelRecyclerView: RecyclerView? = null
    var nextLevelAdapter: FilterCityTreeAdapter? = null

    /**
     * Row index of the selected item, refreshed during bind, so a click can redraw the row that
     * loses selection.
     */
    var lastClickPosition = 0

    override fun convert(holder: BaseViewHolder, item: CityTree) {
        val tvTitle = holder.getView<TMUIRoundButton>(R.id.tv_title)
        tvTitle.text = item.filterTitle
        if (item.isFilterSelected) {
            tvTitle.isSelected = true
            tvTitle.paint?.isFakeBoldText = true
            lastClickPosition = holder.adapterPosition
        } else {
            tvTitle.isSelected = false
            tvTitle.paint?.isFakeBoldText = false
        }

        holder.getView<View>(R.id.ll_item).setOnClickListener {
            if (!item.isFilterSelected) {
                // 更新数据状态，刷新view
                for (it in data) {
                    it.isFilterSelected = false
                }
                item.isFilterSelected = true
                if (lastClickPosition > -1) {
                    notifyItemChanged(lastClickPosition)
                }
                notifyItemChanged(holder.adapterPosition)
                lastClickPosition = holder.adapterPosition
                // 更新下一层数据
                refreshNextLevelAdapter(holder.adapterPosition)
            }
            // Runs on every click, including on a row that was already selected.
            getOnItemChildClickListener()?.onItemChildClick(this, it, holder.adapterPosition)
        }
    }

    private fun refreshNextLevelAdapter(position: Int) {
        // The bounds check ends the cascade once a level has no row to select.
        if (position < data.size) {
            data[position].children?.let { list ->
                for (it in list) {
                    it.isFilterSelected = false
                }
            }
            data[position].isFilterSelected = true
            nextLevelRecyclerView?.scrollToPosition(0)

            nextLevelAdapter?.lastClickPosition = 0
            nextLevelAdapter?.setNewInstance(data[position].children)
            // Recursing with 0 selects the first row on each lower level, so after a click every
            // deeper list shows its first row as selected with its children loaded below.
            nextLevelAdapter?.refreshNextLevelAdapter(0)
        }
    }
}
