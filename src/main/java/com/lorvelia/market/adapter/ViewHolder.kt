/*
 * Wraps a PhotoItemView as a list row. Binding passes a possibly null PicutureModel straight to
 * setPicture.
 */
package com.lorvelia.market.adapter

import androidx.recyclerview.widget.RecyclerView

import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.view.PhotoItemView

class ViewHolder(private var view: PhotoItemView) : RecyclerView.ViewHolder(view) {
    fun setPicutureModel(item: PicutureModel?) {
        view.setPicture(item)
    }
}
