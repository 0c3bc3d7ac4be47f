package com.lorvelia.market.adapter

import com.lorvelia.market.model.PicutureModel
import java.util.LinkedList

/**
 * onDel receives the list and the removed picture. onAdd receives only the list.
 */
interface OnFileChangeListener {
    fun onDel(picList: LinkedList<PicutureModel>, pic: PicutureModel)
    fun onAdd(picList: LinkedList<PicutureModel>)
}
