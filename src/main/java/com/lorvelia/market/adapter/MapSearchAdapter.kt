/*
 * Lists map search results by name and address; registering ll_item as a child click view sends
 * row taps to the item child click listener.
 */
package com.lorvelia.market.adapter

import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvelia.market.R

class MapSearchAdapter : BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.item_map_search) {

    override fun convert(holder: BaseViewHolder, item: PoiInfo) {
        holder.setText(R.id.tv_title, item.name)
            .setText(R.id.tv_sub_title, item.address)

        addChildClickViewIds(R.id.ll_item)
    }
}
