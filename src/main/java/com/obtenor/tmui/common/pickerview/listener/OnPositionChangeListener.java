/*
 * Callback given the layer whose wheel changed and every column's current position.
 */
package com.obtenor.tmui.common.pickerview.listener;

public interface OnPositionChangeListener {
    void onSelectChanged(int layer, int[] positions);
}
