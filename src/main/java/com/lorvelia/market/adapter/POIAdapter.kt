/*
 * Shows a list of Baidu map points of interest with exactly one highlighted row and reports which
 * one is chosen. refresh replaces the data and moves the highlight back to the first row, and
 * selector reads the highlighted entry. A row tap moves the highlight and calls onSelectListener.
 */
package com.lorvelia.market.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.R

class POIAdapter: RecyclerView.Adapter<POIAdapter.ViewHolder>() {

    private val datas:MutableList<PoiInfo> = mutableListOf()

    /**
     * Index into datas of the highlighted row; it is reset to 0 on every refresh, so it only
     * points at a real entry while datas is non-empty.
     */
    private var selectIndex:Int = 0

    /**
     * Returns null for an empty list rather than indexing position 0.
     */
    val selector:PoiInfo? get(){
        return if(datas.isNotEmpty()) datas[selectIndex] else null
    }
    var onSelectListener:((poi:PoiInfo)->Unit)?=null

    /**
     * A null list clears the adapter, and selector then returns null. Otherwise the first entry is
     * returned as the default choice.
     */
    fun refresh(values:List<PoiInfo>?):PoiInfo?{
        selectIndex = 0
        datas.clear()
        if(values!=null)datas.addAll(values)
        notifyDataSetChanged()
        return selector
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context,R.layout.item_poi_item,null)
        return ViewHolder(view)
    }

    override fun getItemCount()= datas.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val poi = datas[position]
        holder.apply {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
            // highlighted.
            ivSelector.visibility = if(position == selectIndex)View.VISIBLE else View.INVISIBLE
            tvAddressTitle.text = poi?.name
            tvAddressDetail.text = "${poi?.address}"
            itemView.setOnClickListener {
                // The old index is saved first so both the previous and the new row are redrawn.
                // For example, going from 0 to 3 rebinds rows 0 and 3.
                val index = selectIndex
                selectIndex = position
                notifyItemChanged(index)
                notifyItemChanged(selectIndex)
                onSelectListener?.invoke(datas[selectIndex])

            }
        }
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val tvAddressTitle: TextView = itemView.findViewById(R.id.tv_address_title)
        val tvAddressDetail: TextView = itemView.findViewById(R.id.tv_address_detail)
        val ivSelector: ImageView = itemView.findViewById(R.id.iv_selector)

    }
}
