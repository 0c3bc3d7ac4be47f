/*
 * Gets each marker that MapUtils.addMaker places, with its options, overlay and extras.
 */
package com.lorvelia.market.util;

import com.lorvelia.market.model.AddMakerModel;

public interface OnMapUtilsCallback {

    void onAddMaker(AddMakerModel addMakerModel);
}
