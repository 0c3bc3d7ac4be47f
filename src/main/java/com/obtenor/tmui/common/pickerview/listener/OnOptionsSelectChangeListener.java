/*
 * Callback given every column's selected positions after any wheel's selection changes.
 */
package com.obtenor.tmui.common.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int[] options);
}
