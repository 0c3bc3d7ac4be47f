/*
 * Delivers the chosen Date together with the View it came from.
 */
package com.obtenor.tmui.common.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 类描述:时间选择回调
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
