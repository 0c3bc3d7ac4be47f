/*
 * Lists the chosen designers by name and account id, each row with a delete icon. refresh and
 * clear replace the backing list and rebind every row. Deleting a row removes that designer from
 * the list and marks it unselected. It then hands the designer to onSelectListener and redraws the
 * list.
 */
package com.lorvelia.market.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelia.market.R
import com.lorvelia.market.model.DesignerModel

class SelectDesignerAdapter : RecyclerView.Adapter<SelectDesignerAdapter.ViewHolder>() {
    private val datas = mutableListOf<DesignerModel>()
    /**
     * This is a live read-only view of the backing list, not a copy. It reflects every later
     * refresh, clear or delete.
     */
    val data: List<DesignerModel>
        get() = datas

    var onSelectListener: ((DesignerModel) -> Unit)? = null

    fun refresh(values: List<DesignerModel>?) {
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectDesignerAdapter.ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.item_meeting_type_select_designer_item, null))
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: SelectDesignerAdapter.ViewHolder, position: Int) {
        val model = datas[position]
        holder.txtName.text = model.name
        // The id is turned into a string because TextView.setText with an Int would treat it as a
        // string resource id.
        holder.txtId.text = model.accountId.toString()
        // Deleting removes the designer from the list and reports it as deselected
        holder.imgDelete.setOnClickListener {
            // Removes by the holder's current position; a tap before the full notify below has
            // rebound the rows finds none and is ignored.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // The entry is removed first, so the listener already sees the shorter list. For
            // example, deleting the second of three designers leaves two in data when the callback
            // runs.
            datas.removeAt(index)
            // The flag is cleared before the callback, so the listener receives a model already
            // marked deselected.
            model.select = false
            onSelectListener?.invoke(model)
            notifyDataSetChanged()
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName : TextView = itemView.findViewById(R.id.txt_name)
        val txtId : TextView = itemView.findViewById(R.id.txt_id)
        val imgDelete : ImageView = itemView.findViewById(R.id.img_delete)
    }
}
