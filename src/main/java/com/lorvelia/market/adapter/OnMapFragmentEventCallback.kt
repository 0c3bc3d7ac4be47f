/*
 * Callbacks for search view clicks, bottom view visibility, and a clicked marker's data.
 */
package com.lorvelia.market.adapter

import com.lorvelia.market.model.BLocationModel

interface OnMapFragmentEventCallback {
    fun onSearchViewClick()

    fun onBottomViewVisible(visible: Boolean)

    fun onBottomListDataHandler(clickMarker: BLocationModel)
}
