package com.obtenor.tmui.common.pagestatus;

import android.view.View;

/**
 * Click on a status page (empty, no network, network error); status is the page's status code.
 */
public interface OnPageClickListener {
    void onPageClick(View view, int status);
}
