/*
 * Callback given each column's selected position together with a View.
 */
package com.obtenor.tmui.common.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int[] options, View v);
}
