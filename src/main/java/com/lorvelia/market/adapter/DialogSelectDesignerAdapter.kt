/*
 * Shows designers in a selectable list. refresh or clear replaces the adapter's own copy of the
 * rows. Each bind loads a circular avatar, and selected rows get two extra icons and a different
 * name color. A tap flips the model's isSelect flag, redraws that row and then hands the model to
 * onSelectListener.
 */
package com.lorvelia.market.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelia.market.R
import com.lorvelia.market.model.DesignerModel
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader

class DialogSelectDesignerAdapter : RecyclerView.Adapter<DialogSelectDesignerAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own list, so later changes to the list passed to refresh do not reach
     * it.
     */
    private val datas: MutableList<DesignerModel> = mutableListOf()
    var onSelectListener: ((DesignerModel) -> Unit)? = null

    /**
     * A null argument leaves the list empty, and the whole list is redrawn either way.
     */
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_meeting_dialog_select_designer_item, parent, false)
        )
    }

    override fun getItemCount() = datas.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = datas[position]
        TSDKImageLoader.with(holder.imgHead)
            .load(model.allFileName)
            .asCircle()
            .into(holder.imgHead)
        // Name and account id are joined by two spaces, e.g. name A and id 7 give "A  7".
        holder.txtName.text = model.name + "  " + model.accountId
        holder.txtTitle.text = model.positionName

        // Both branches set every view, so a recycled holder never keeps another row's state.
        if (model.isSelect) {
            holder.headP.visibility = View.VISIBLE
            holder.headTag.visibility = View.VISIBLE
            holder.txtName.setTextColor(Color.parseColor("#22C787"))
        } else {
            holder.headP.visibility = View.GONE
            holder.headTag.visibility = View.GONE
            holder.txtName.setTextColor(Color.parseColor("#4C4E4C"))
        }
        // Other rows are not cleared, so several designers can be selected at once; the listener
        // runs after the toggle and sees the new isSelect value.
        holder.itemView.setOnClickListener {
            model.isSelect = !model.isSelect
            notifyItemChanged(position)
            onSelectListener?.invoke(model)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHead: ImageView = itemView.findViewById(R.id.img_head)
        val txtName: TextView = itemView.findViewById(R.id.txt_name)
        val txtTitle: TextView = itemView.findViewById(R.id.txt_title)

        val headP: ImageView = itemView.findViewById(R.id.img_head_p)
        val headTag: ImageView = itemView.findViewById(R.id.img_head_tag)
    }
}
