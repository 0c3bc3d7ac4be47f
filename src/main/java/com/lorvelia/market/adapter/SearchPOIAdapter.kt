/*
 * Shows map point-of-interest search results as rows with a title and a detail line. refresh
 * replaces the whole list, with null giving an empty list, and clear empties it. Both trigger a
 * full rebind of the rows. Tapping a row passes that row's PoiInfo to onSelectListener.
 */
package com.lorvelia.market.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.R

class SearchPOIAdapter : RecyclerView.Adapter<SearchPOIAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own list. refresh copies the entries in, so later changes to the
     * caller's list do not show until refresh is called again.
     */
    private val datas = mutableListOf<PoiInfo>()

    /**
     * While this is null, taps on rows are ignored.
     */
    var onSelectListener: ((PoiInfo) -> Unit)? = null

    fun refresh(values: List<PoiInfo>?) {
        datas.clear()
        values?.let {
            datas.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun clear() {
        datas.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.item_search_poi_item, null))
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = datas[position]
        holder.tvAddressTitle.text = info.name
        // Fall back to the POI name when it has no address
        holder.tvAddressDetail.text = if (info.address.isNullOrEmpty()) info.name else info.address

        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener {
            onSelectListener?.invoke(info)
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAddressTitle: TextView = itemView.findViewById(R.id.tv_address_title)
        val tvAddressDetail: TextView = itemView.findViewById(R.id.tv_address_detail)
    }
}
