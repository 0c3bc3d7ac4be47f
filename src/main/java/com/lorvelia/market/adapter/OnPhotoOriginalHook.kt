/*
 * Single callback that receives a list of picture-library LocalMedia items.
 */
package com.lorvelia.market.adapter

import com.luck.picture.lib.entity.LocalMedia

interface OnPhotoOriginalHook {
    fun onHook(picList: List<LocalMedia>)
}
