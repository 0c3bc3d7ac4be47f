/*
 * Callback for the add and delete taps of a photo slot, each given the slot's current picture.
 */
package com.lorvelia.market.view

import com.lorvelia.market.model.PicutureModel

interface OnPhotoItemClickListener {
    fun onClickAdd(currentData: PicutureModel?);
    fun onClickDel(currentData: PicutureModel?);
}
