package com.lorvelia.market.adapter

import com.lorvelia.market.model.PicutureModel
import java.util.LinkedList

/**
 * onDel receives the list and the removed picture. onAdd receives only the list. Both default to
 * onFileChange, for listeners that only need the new list.
 */
interface OnFileChangeListener {
    fun onDel(picList: LinkedList<PicutureModel>, pic: PicutureModel?) = onFileChange(picList)
    fun onAdd(picList: LinkedList<PicutureModel>) = onFileChange(picList)
    fun onFileChange(pictureList: LinkedList<PicutureModel>) {}
}
